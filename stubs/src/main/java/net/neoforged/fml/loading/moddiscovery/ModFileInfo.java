// Stand-in for FML's ModFileInfo: an installed mod file and the mods it holds.
package net.neoforged.fml.loading.moddiscovery;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModFileInfo {
    private final ModFile file;
    private final List<IModInfo> mods;

    public ModFileInfo(ModFile file, String modId, String version) {
        this.file = file;
        ArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
        // Each file holds exactly one mod here, whereas a real mod file can declare several.
        this.mods = List.of(new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public ArtifactVersion getVersion() {
                return artifactVersion;
            }
        });
    }

    public ModFile getFile() {
        return file;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}

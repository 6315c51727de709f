// Stand-in for FML's LoadingModList: the installed mods, read from -Dhost.mods.
// Each comma-separated entry is id[@version][=path to the mod's jar or folder], e.g.
// -Dhost.mods=sable,imm_ptl@5.0.0=mods/imm_ptl.jar,micimmptl@1.2.9
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList(System.getProperty("host.mods", ""));

    private final List<ModFileInfo> files = new ArrayList<>();

    private LoadingModList(String mods) {
        for (String entry : mods.split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) continue;
            String path = null;
            if (entry.contains("=")) {
                path = entry.substring(entry.indexOf('=') + 1);
                entry = entry.substring(0, entry.indexOf('='));
            }
            String id = entry.contains("@") ? entry.substring(0, entry.indexOf('@')) : entry;
            String version = entry.contains("@") ? entry.substring(entry.indexOf('@') + 1) : "1.0.0";
            files.add(new ModFileInfo(new ModFile(Path.of(path != null ? path : "mods/" + id + ".jar")), id, version));
        }
    }

    public static LoadingModList get() {
        return INSTANCE;
    }

    /** The file that holds the mod {@code modId}, or null when it is not installed. */
    public ModFileInfo getModFileById(String modId) {
        for (ModFileInfo file : files) {
            if (file.getMods().stream().anyMatch(mod -> mod.getModId().equals(modId))) return file;
        }
        return null;
    }
}

// Stand-in for FML's ModFile: a mod's jar (or folder), whose entries can be looked up.
package net.neoforged.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

public class ModFile {
    private final Path file;

    public ModFile(Path file) {
        this.file = file;
    }

    /** The path of an entry inside the jar or folder; it exists only when the file holds that entry. */
    public Path findResource(String... path) {
        String name = String.join("/", path);
        if (!Files.isRegularFile(file)) return file.resolve(name);
        try {
            return FileSystems.newFileSystem(file).getPath(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

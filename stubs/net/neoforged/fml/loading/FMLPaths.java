// Stand-in for FML's net.neoforged.fml.loading.FMLPaths (host API), written from the mod's callers.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The game's folders, created when first asked for, as the loader does; the system property
 * "host.gameDir" moves them (default: the working directory).
 */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path folder = Path.of(System.getProperty("host.gameDir", ".")).resolve(relative).toAbsolutePath().normalize();
        try {
            return Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for FML's net.neoforged.fml.loading.FMLPaths (host API), written from the mod's callers.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game's folders; the system property "host.gameDir" moves them (default: the working directory). */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("host.gameDir", ".")).resolve(relative).toAbsolutePath().normalize();
    }
}

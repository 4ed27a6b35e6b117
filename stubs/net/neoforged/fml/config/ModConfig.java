// Stand-in for FML's net.neoforged.fml.config.ModConfig (host API), written from the mod's callers.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** A config a mod registered, with its spec and the name of its file in the config folder. */
public final class ModConfig {
    public enum Type {
        /** Kept by the server and sent to the clients. */
        SYNCED
    }

    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}

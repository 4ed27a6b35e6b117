// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist (host API), written from the mod's callers.
package net.neoforged.api.distmarker;

/** The kind of game the code runs in: a client (with its integrated server) or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}

// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (host API), written from the mod's callers.
package net.minecraft.server.packs.resources;

/** Reloads its state from the packs when the data packs are (re)loaded. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}

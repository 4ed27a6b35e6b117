// Stand-in for Minecraft's net.minecraft.client.resources.model.AtlasManager (client textures), written from the mod's callers.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

/** The texture atlases by id; every id has one (see {@link TextureAtlas}). */
public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        return atlases.computeIfAbsent(id, TextureAtlas::new);
    }
}

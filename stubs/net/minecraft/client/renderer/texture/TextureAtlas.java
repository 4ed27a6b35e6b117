// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas (client textures), written from the mod's callers.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.Identifier;

/**
 * An atlas with no images loaded: every sprite asked for is a blank 16x16 tile. Tiles are laid
 * out in a row of 64, so each sprite has its own texture coordinates.
 */
public class TextureAtlas {
    private static final int TILE = 16, PER_ROW = 64, SIZE = TILE * PER_ROW;
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(Identifier id) {
        return sprites.computeIfAbsent(id, key -> {
            int index = sprites.size(), x = index % PER_ROW * TILE, y = index / PER_ROW * TILE;
            SpriteContents contents = new SpriteContents(key, TILE, TILE, new NativeImage(TILE, TILE, false));
            return new TextureAtlasSprite(location, contents, (float) x / SIZE, (float) (x + TILE) / SIZE,
                    (float) y / SIZE, (float) (y + TILE) / SIZE);
        });
    }
}

// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet (client particles), written from the mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites of a particle type. */
public interface SpriteSet {
    TextureAtlasSprite get(RandomSource random);
}

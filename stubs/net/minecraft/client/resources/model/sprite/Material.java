// Stand-in for Minecraft's net.minecraft.client.resources.model.sprite.Material (client models), written from the mod's callers.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/** A sprite id for a model, before baking. */
public record Material(Identifier sprite, boolean forceTranslucent) {
    public Material(Identifier sprite) {
        this(sprite, false);
    }

    /** The material with its sprite found in the atlas. */
    public record Baked(TextureAtlasSprite sprite, boolean forceTranslucent) {
    }
}

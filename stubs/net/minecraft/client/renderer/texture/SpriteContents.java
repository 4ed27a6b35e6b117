// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents (client textures), written from the mod's callers.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.Identifier;

public class SpriteContents {
    private final NativeImage image;
    private final int width, height;

    /**
     * Drops the name, which Minecraft's class keeps and returns from name().
     */
    public SpriteContents(Identifier name, int width, int height, NativeImage image) {
        this.width = width;
        this.height = height;
        this.image = image;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NativeImage getOriginalImage() {
        return image;
    }
}

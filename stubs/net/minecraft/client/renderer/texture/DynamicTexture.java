// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture (client textures), written from the mod's callers.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
    }
}

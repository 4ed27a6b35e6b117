// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (client textures), written from the mod's callers.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}

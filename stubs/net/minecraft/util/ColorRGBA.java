// Stand-in for Minecraft's net.minecraft.util.ColorRGBA (host API), written from the mod's callers.
package net.minecraft.util;

/** A colour packed as 0xAARRGGBB (falling-block dust). */
public record ColorRGBA(int rgba) {
}

// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage (client textures, pixels kept in memory), written from the mod's callers.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    /** Pixels in ABGR order, as the host stores them. */
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    /** The pixel in ARGB order. */
    public int getPixel(int x, int y) {
        int abgr = pixels[x + y * width];
        return abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF;
    }

    public void setPixelABGR(int x, int y, int abgr) {
        pixels[x + y * width] = abgr;
    }
}

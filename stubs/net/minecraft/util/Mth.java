// Stand-in for Minecraft's net.minecraft.util.Mth (host API), written from the mod's callers.
package net.minecraft.util;

/** Small maths helpers. */
public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /**
     * Exact here. Minecraft reads sin and cos from a 65536-entry table, so its values differ
     * slightly.
     */
    public static float sin(double radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(double radians) {
        return (float) Math.cos(radians);
    }

    /** Hue, saturation and value in 0..1 to an RGB int. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        // A negative hue wraps here. Minecraft takes the fraction from the truncated sector and
        // throws when the sector is negative.
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r;
        float g;
        float b;
        switch (sector < 0 ? sector + 6 : sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return clamp((int) (r * 255.0F), 0, 255) << 16 | clamp((int) (g * 255.0F), 0, 255) << 8 | clamp((int) (b * 255.0F), 0, 255);
    }
}

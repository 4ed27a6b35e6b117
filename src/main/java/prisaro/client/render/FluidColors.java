/*
 * Computes one representative colour for a fluid sprite by alpha-weighting its source pixels, then
 * multiplies that colour per channel by a tint. Results are cached by sprite contents in a weak
 * map, so an entry lives only while its contents are referenced elsewhere.
 */
package prisaro.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** Average colours of fluid sprites, cached per sprite. */
public final class FluidColors {

    private static final Map<SpriteContents, Integer> AVERAGE = new WeakHashMap<>();

    private FluidColors() {
    }

    /** The sprite's average colour multiplied by {@code tint}, fully opaque. */
    public static int color(TextureAtlasSprite sprite, int tint) {
        // Averaging runs once per contents object; later calls only read the cache.
        int average = AVERAGE.computeIfAbsent(sprite.contents(), FluidColors::average);
        // Channel multiply scaled to 0..255; for example, an average of 200 with a tint of 128
        // gives 200 * 128 / 255 = 100.
        int r = (average >> 16 & 255) * (tint >> 16 & 255) / 255;
        int g = (average >> 8 & 255) * (tint >> 8 & 255) / 255;
        int b = (average & 255) * (tint & 255) / 255;
        return (255 << 24) | (r << 16) | (g << 8) | b;
    }

    /** Alpha-weighted average, so transparent pixels do not drag the color black. */
    private static int average(SpriteContents contents) {
        try {
            NativeImage image = contents.getOriginalImage();
            long r = 0, g = 0, b = 0, weight = 0;
            for (int y = 0; y < contents.height(); y++) {
                for (int x = 0; x < contents.width(); x++) {
                    int argb = image.getPixel(x, y);
                    int a = argb >>> 24 & 255;
                    r += (long) (argb >> 16 & 255) * a;
                    g += (long) (argb >> 8 & 255) * a;
                    b += (long) (argb & 255) * a;
                    weight += a;
                }
            }
            // A fully transparent image gives white, so the tint alone decides the colour.
            if (weight == 0) {
                return 0xFFFFFF;
            }
            // Returns RGB without alpha; color() adds the opaque alpha.
            return (int) (r / weight) << 16 | (int) (g / weight) << 8 | (int) (b / weight);
        } catch (RuntimeException e) {
            return 0xFFFFFF;
        }
    }
}

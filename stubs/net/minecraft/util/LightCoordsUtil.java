// Stand-in for Minecraft's net.minecraft.util.LightCoordsUtil (host API), written from the mod's callers.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Packed block and sky light (0..15 each) as used by renderers. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int packed) {
        return packed >>> 4 & 0xF;
    }

    public static int sky(int packed) {
        return packed >>> 20 & 0xF;
    }

    /** The stand-in host keeps no light levels, so every position is fully lit (rendering draws nothing). */
    public static int getLightCoords(BlockGetter level, BlockPos pos) {
        return pack(15, 15);
    }
}

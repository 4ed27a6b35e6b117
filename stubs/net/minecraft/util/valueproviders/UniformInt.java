// Stand-in for Minecraft's net.minecraft.util.valueproviders.UniformInt (host API), written from the mod's callers.
package net.minecraft.util.valueproviders;

/** Uniform over [min, max]. */
public final class UniformInt extends IntProvider {
    /**
     * This stub only keeps bounds; Minecraft's UniformInt also samples values from them.
     */
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(int min, int max) {
        if (max < min) {
            throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        }
        return new UniformInt(min, max);
    }

    @Override
    public int minInclusive() {
        return min;
    }

    @Override
    public int maxInclusive() {
        return max;
    }

    @Override
    public String toString() {
        return "[" + min + "-" + max + "]";
    }
}

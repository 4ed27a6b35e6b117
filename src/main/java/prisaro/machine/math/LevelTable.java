package prisaro.machine.math;

import java.util.Arrays;

/**
 * An explicit rate curve for the ten throughput levels.
 *
 * <p>A table must cover every level and be strictly positive in all of them.
 */
public final class LevelTable {
    private final double[] values;

    public LevelTable(double[] values) {
        if (values.length != RateScale.MAX_LEVEL) {
            throw new IllegalArgumentException(
                    "A level table needs one value per level, got " + values.length);
        }
        for (double value : values) {
            // !(value > 0.0) also rejects NaN; isFinite rejects the infinities.
            if (!(value > 0.0) || !Double.isFinite(value)) {
                throw new IllegalArgumentException(
                        "Level table values must be positive, got " + value);
            }
        }
        // Cloned, so later writes to the caller's array do not change the table.
        this.values = values.clone();
    }

    /** The geometric curve {@link RateScale} produces, as a table. */
    public static LevelTable geometric(double min, double max) {
        double[] values = new double[RateScale.MAX_LEVEL];
        for (int level = 1; level <= RateScale.MAX_LEVEL; level++) {
            values[level - 1] = RateScale.value(level, min, max);
        }
        return new LevelTable(values);
    }

    /** The value of {@code level}, clamped to the supported range. */
    public double at(int level) {
        // Out-of-range levels clamp: 0 reads level 1 and 11 reads level 10.
        return values[RateScale.clampLevel(level) - 1];
    }

    public double min() {
        // The constructor guarantees ten values, so orElseThrow never throws.
        return Arrays.stream(values).min().orElseThrow();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both use the array contents.
        return o instanceof LevelTable other && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}

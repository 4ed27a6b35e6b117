package prisaro.machine.math;

public final class RateScale {
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 10;

    private RateScale() {
    }

    public static int clampLevel(int level) {
        return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
    }

    /** Steps a 1..10 level one notch, wrapping past either end. */
    public static int cycleLevel(int level, boolean forward) {
        int span = MAX_LEVEL - MIN_LEVEL + 1;
        // Input is clamped first; 10 forward gives 1, and 1 backward gives 10.
        return MIN_LEVEL + Math.floorMod(
                clampLevel(level) - MIN_LEVEL + (forward ? 1 : -1), span);
    }

    /** One geometric value per level, running from min at level 1 to max at level 10. */
    public static double value(int level, double min, double max) {
        if (!(min > 0.0) || !(max > min)) {
            throw new IllegalArgumentException(
                    "Rate scale requires 0 < min < max (min=" + min + ", max=" + max + ")");
        }
        int n = clampLevel(level);
        // The exponent runs from 0 to 1. Example: min 1 and max 512 double the value every level,
        // so level 4 is 8.
        return min * Math.pow(max / min, (n - MIN_LEVEL) / (double) (MAX_LEVEL - MIN_LEVEL));
    }

    /** Gross power implied by one operation rate and an explicit FE/op cost. */
    public static double power(double operationsPerTick, double energyPerOperation) {
        // A non-positive or NaN factor yields zero power instead of a negative or NaN figure.
        return operationsPerTick > 0.0 && energyPerOperation > 0.0
                ? operationsPerTick * energyPerOperation
                : 0.0;
    }

    /** Rounds a power figure to whole FE, saturating at {@code Long.MAX_VALUE}. */
    public static long powerLimit(double power) {
        if (!(power > 0.0)) {
            return 0L;
        }
        // NaN and non-positive power yield 0; Math.round rounds halves up.
        return power >= Long.MAX_VALUE ? Long.MAX_VALUE : Math.round(power);
    }

    /** The energy buffer holds ten times the effective power limit. */
    public static long energyBufferTarget(long effectivePowerLimit) {
        // Example: a limit of 500 gives a target of 5000, saturating on overflow.
        return saturatedMultiply(10L, effectivePowerLimit);
    }

    public static long saturatedMultiply(long a, long b) {
        if (a <= 0L || b <= 0L) {
            return 0L;
        }
        // Non-positive factors yield 0; the division test catches overflow before it happens.
        return a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
    }

    /**
     * Operations per tick for one lane, rising geometrically from one per
     * {@code baselineTicks} at level 1 to {@code rateTenOperationsPerLane} at
     * level 10.
     */
    public static double electricFurnaceOperationsPerTick(int level, int baselineTicks,
            double rateTenOperationsPerLane) {
        // Zero or negative ticks are treated as 1 to avoid dividing by zero.
        int t = Math.max(1, baselineTicks);
        int n = clampLevel(level);
        // Example: 200 baseline ticks and a level-10 rate of 1 give 1/200 = 0.005 at level 1 and
        // exactly 1 at level 10.
        return (1.0 / t) * Math.pow(rateTenOperationsPerLane * t,
                (n - MIN_LEVEL) / (double) (MAX_LEVEL - MIN_LEVEL));
    }

    /**
     * Scales the furnace curve so that a {@code standardTicks} recipe follows
     * the standard table, capped at {@code rateTenOperationsPerLane}.
     */
    public static double electricFurnaceOperationsPerTick(int level, int baselineTicks,
            double rateTenOperationsPerLane, LevelTable standard, int standardTicks) {
        double curve = electricFurnaceOperationsPerTick(level, baselineTicks,
                rateTenOperationsPerLane);
        if (standard == null) {
            return curve;
        }
        double reference = electricFurnaceOperationsPerTick(level, standardTicks,
                rateTenOperationsPerLane);
        // A recipe of standardTicks has curve equal to reference and gets the table value itself.
        // Other lengths are scaled by the same ratio, then capped.
        return Math.min(rateTenOperationsPerLane,
                standard.at(level) * curve / reference);
    }
}

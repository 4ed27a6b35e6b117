/*
 * Per-level miner attempt rates, capped at 64, and per-attempt FE costs, computed once into two
 * ten-entry arrays. Later queries clamp the level to 1..10 and combine rate and cost into power,
 * or turn a power figure back into a rate.
 */
package prisaro.machine.math;

public final class MinerProductionCurve {
    public static final double HARD_CAP_PER_CYCLE = 64.0;

    private final double[] rate = new double[RateScale.MAX_LEVEL];
    private final double[] cost = new double[RateScale.MAX_LEVEL];

    public MinerProductionCurve(double minRate, double maxRate, double energyPerAttempt) {
        this(geometric(minRate, maxRate), null, energyPerAttempt);
    }

    /**
     * When a power table is given, the per-attempt cost of each level is
     * derived from it and {@code energyPerAttempt} is ignored.
     */
    public MinerProductionCurve(LevelTable rates, LevelTable power, double energyPerAttempt) {
        // The fixed cost is validated only when no power table replaces it.
        if (power == null && (!(energyPerAttempt > 0.0) || !Double.isFinite(energyPerAttempt))) {
            throw new IllegalArgumentException(
                    "Miner energy per attempt must be positive");
        }
        for (int level = 1; level <= RateScale.MAX_LEVEL; level++) {
            int index = level - 1;
            // The rate is capped before the cost is derived from it, so levelPower reproduces the
            // power table. For example, table power 640 with a rate capped to 64 gives 10 FE per
            // attempt, and 64 × 10 = 640.
            rate[index] = Math.min(rates.at(level), HARD_CAP_PER_CYCLE);
            cost[index] = power == null
                    ? energyPerAttempt
                    // Derive the FE per attempt from the level's power figure.
                    : power.at(level) / rate[index];
        }
    }

    private static LevelTable geometric(double minRate, double maxRate) {
        double cappedMax = Math.min(maxRate, HARD_CAP_PER_CYCLE);
        // The max is capped before the check, so a max above 64 passes as 64, but min must still
        // lie below that capped value.
        if (!(minRate > 0.0) || !(cappedMax > minRate)) {
            throw new IllegalArgumentException(
                    "Miner production limits require 0 < min < max <= 64");
        }
        return LevelTable.geometric(minRate, cappedMax);
    }

    public double energyPerAttempt(int level) {
        return cost[RateScale.clampLevel(level) - 1];
    }

    public double minPower() {
        // Every level is scanned because table-driven rates and costs need not rise with level.
        double min = Double.MAX_VALUE;
        for (int level = 1; level <= RateScale.MAX_LEVEL; level++) {
            min = Math.min(min, levelPower(level));
        }
        return min;
    }

    /**
     * Attempts per tick that the given power sustains, capped at the level's
     * rate.
     */
    public double rateForPower(int level, double power) {
        // Zero, negative or NaN power yields no attempts.
        if (!(power > 0.0)) {
            return 0.0;
        }
        // The power-limited rate never exceeds the level's own rate. For example, half the level's
        // power gives half its rate.
        return Math.min(levelRate(level), power / energyPerAttempt(level));
    }

    public double powerForRate(int level, double rate) {
        return RateScale.power(rate, energyPerAttempt(level));
    }

    public double levelPower(int level) {
        return powerForRate(level, levelRate(level));
    }

    public double levelRate(int level) {
        return rate[RateScale.clampLevel(level) - 1];
    }
}

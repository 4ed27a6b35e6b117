package prisaro.miner.profile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Weight normalization and override redistribution shared by the builder.
 *
 * <p>Weights are integers summing to about {@link #TARGET_TOTAL}. Raw scores are compressed with
 * {@link #EXPONENT} before normalizing.
 */
public final class ProfileWeights {

    public static final double EPSILON = 1.0E-6D;
    public static final int TARGET_TOTAL = 10_000;
    /** Compression exponent applied to raw scores. */
    public static final double EXPONENT = 0.75D;

    private ProfileWeights() {
    }

    /**
     * Convert raw scores into integer weights summing to about {@link #TARGET_TOTAL}, each >= 1.
     */
    public static <K> Map<K, Integer> normalize(Map<K, Double> rawScores) {
        Map<K, Integer> out = new LinkedHashMap<>();
        double sum = 0.0D;
        Map<K, Double> basis = new LinkedHashMap<>();
        for (Map.Entry<K, Double> e : rawScores.entrySet()) {
            // Scores are raised to at least EPSILON first, so zero or negative scores still get a
            // small positive basis. Example: scores 1 and 16 give bases 1 and 8, sum 9, so the
            // weights are 1111 and 8889.
            double b = Math.pow(Math.max(e.getValue(), EPSILON), EXPONENT);
            basis.put(e.getKey(), b);
            sum += b;
        }
        for (Map.Entry<K, Double> e : basis.entrySet()) {
            int w = sum > 0.0D
                    ? (int) Math.round(e.getValue() / sum * TARGET_TOTAL)
                    : 1;
            // The floor of 1 keeps every key rollable. With many tiny scores the total can
            // therefore exceed TARGET_TOTAL.
            out.put(e.getKey(), Math.max(1, w));
        }
        return out;
    }

    /** Void weight that yields {@code emptyShare} of the total profile weight. */
    public static int emptyWeight(double emptyShare) {
        // The share is clamped to 0..1. Example: 0.25 gives 2500.
        return (int) Math.round(Math.max(0.0D, Math.min(1.0D, emptyShare)) * TARGET_TOTAL);
    }

    /**
     * Scale resource weights so their total equals {@code (1 - emptyShare)} of
     * {@link #TARGET_TOTAL}; the void bucket takes the rest.
     */
    public static <K> Map<K, Integer> scaleForEmpty(Map<K, Integer> weights, double emptyShare) {
        long total = 0L;
        for (int w : weights.values()) {
            // The sum is a long so that large weight maps cannot overflow it.
            total += w;
        }
        int room = TARGET_TOTAL - emptyWeight(emptyShare);
        Map<K, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<K, Integer> e : weights.entrySet()) {
            // Example: weights 3000 and 1000 with emptyShare 0.2 give room 8000, so the results
            // are 6000 and 2000. With emptyShare 1 the room is 0, but each entry still keeps 1.
            int w = total > 0L ? (int) Math.round((double) e.getValue() / total * room) : 0;
            out.put(e.getKey(), Math.max(1, w));
        }
        return out;
    }

    /**
     * Pin {@code shares} (values {@code 0..1}) to exact chances and distribute
     * the leftover proportionally across everything else.
     * Shares claiming total {@code >= 1} pin everything; the remaining entries
     * then keep a weight of 1.
     */
    public static <K> Map<K, Integer> applyShares(Map<K, Integer> weights, Map<K, Double> shares) {
        if (shares.isEmpty()) {
            // Returns the given map itself, not a copy.
            return weights;
        }
        double reserved = 0.0D;
        for (double s : shares.values()) {
            // Each share is clamped on its own, then the sum is capped at 1 below.
            reserved += Math.max(0.0D, Math.min(1.0D, s));
        }
        reserved = Math.min(1.0D, reserved);
        double rest = 1.0D - reserved;
        long freeTotal = 0L;
        for (Map.Entry<K, Integer> e : weights.entrySet()) {
            if (!shares.containsKey(e.getKey())) {
                freeTotal += e.getValue();
            }
        }
        Map<K, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<K, Integer> e : weights.entrySet()) {
            if (!shares.containsKey(e.getKey())) {
                // Example: share {A: 0.5} with free weights B=3000 and C=1000 gives rest 0.5, so
                // B=3750, C=1250 and A=5000.
                int w = freeTotal > 0L ? (int) Math.round((double) e.getValue() / freeTotal * rest * TARGET_TOTAL) : 0;
                out.put(e.getKey(), Math.max(1, w));
            }
        }
        for (Map.Entry<K, Double> e : shares.entrySet()) {
            // Pinned keys are written after the free ones. A share key absent from weights is
            // still added, and a share of 0 still becomes 1.
            out.put(e.getKey(), Math.max(1, (int) Math.round(Math.max(0.0D, Math.min(1.0D, e.getValue())) * TARGET_TOTAL)));
        }
        return out;
    }
}

package prisaro.miner.profile;

import java.util.Locale;

/**
 * Difficulty ramp for the void bucket: how the void share grows as a dimension's acquirable
 * family count drops below the profile's minimum.
 */
public enum VoidCurve {
    /** Resource share falls geometrically from 1 at the minimum to {@code 1 - emptyShare} at one family. */
    GEOMETRIC,
    /** Void share shrinks linearly to zero at the minimum family count. */
    LINEAR,
    /** Full configured void share whenever the count is below the minimum. */
    STEP;

    public String serializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    public static VoidCurve byName(String name) {
        for (VoidCurve curve : values()) {
            // Names must match the lowercase enum name exactly. Anything else throws.
            if (curve.serializedName().equals(name)) {
                return curve;
            }
        }
        throw new IllegalArgumentException("Unknown void curve: " + name);
    }

    /**
     * @param emptyShare the configured void share (reached with a single family)
     * @param minFamilies family count from which no void share applies
     * @param families acquirable families; {@code 0} yields no void share
     * @return the effective void share
     */
    public double voidShare(double emptyShare, int minFamilies, int families) {
        // The share is capped below 1 so that 1 - s is never 0 in the GEOMETRIC formula.
        double s = Math.max(0.0D, Math.min(0.9999D, emptyShare));
        if (families <= 0 || families >= minFamilies || s <= 0.0D) {
            return 0.0D;
        }

        if (this == STEP || minFamilies <= 1) {
            return s;
        }

        // t runs from 0 at one family toward 1 at minFamilies. Example: s = 0.5, minFamilies 5,
        // families 3 give t = 0.5, so LINEAR yields 0.25 and GEOMETRIC about 0.293.
        double t = (double) (families - 1) / (minFamilies - 1);
        return switch (this) {
            // resource share is (1 - s)^(1 - t)
            case GEOMETRIC -> 1.0D - (1.0D - s) * Math.pow(1.0D / (1.0D - s), t);
            case LINEAR -> s * (1.0D - t);
            // STEP has already returned above. This case only makes the switch exhaustive.
            case STEP -> s;
        };
    }
}

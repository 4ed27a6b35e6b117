// Stand-in for AE2's appeng.api.config.PowerMultiplier (integration API), written from the mod's callers.
package appeng.api.config;

/** A factor applied to the power an operation asks for. */
public enum PowerMultiplier {
    ONE(1.0);

    private final double multiplier;

    PowerMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public double multiply(double power) {
        return power * multiplier;
    }

    public double divide(double power) {
        return power / multiplier;
    }
}

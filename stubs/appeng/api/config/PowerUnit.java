// Stand-in for AE2's appeng.api.config.PowerUnit (integration API), written from the mod's callers.
package appeng.api.config;

/** Power units, by their worth in AE: two FE make one AE. */
public enum PowerUnit {
    AE(1.0),
    FE(0.5);

    private final double inAe;

    PowerUnit(double inAe) {
        this.inAe = inAe;
    }

    public double convertTo(PowerUnit target, double value) {
        return value * inAe / target.inAe;
    }
}

// Stand-in for AE2's appeng.api.config.Actionable (integration API), written from the mod's callers.
package appeng.api.config;

/** Whether an operation is carried out or only computed. */
public enum Actionable {
    MODULATE
}

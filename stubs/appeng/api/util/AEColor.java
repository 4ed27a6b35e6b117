// Stand-in for AE2's appeng.api.util.AEColor (integration API), written from the mod's callers.
package appeng.api.util;

/** The colours of ME cables; transparent cables connect to every colour. */
public enum AEColor {
    TRANSPARENT
}

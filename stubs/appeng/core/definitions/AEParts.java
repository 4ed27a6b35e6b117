// Stand-in for AE2's appeng.core.definitions.AEParts (integration API), written from the mod's callers.
package appeng.core.definitions;

import net.minecraft.resources.Identifier;

/** AE2's part items. */
public final class AEParts {
    public static final ColoredItemDefinition GLASS_CABLE = new ColoredItemDefinition("glass_cable");
    public static final ItemDefinition QUARTZ_FIBER = new ItemDefinition(Identifier.fromNamespaceAndPath("ae2", "quartz_fiber"));

    private AEParts() {}
}

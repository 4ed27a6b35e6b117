// Stand-in for AE2's appeng.core.definitions.ColoredItemDefinition (integration API), written from the mod's callers.
package appeng.core.definitions;

import appeng.api.util.AEColor;

import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** An AE2 item made in every colour, such as a cable: {@code ae2:<colour>_<path>}. */
public final class ColoredItemDefinition {
    private final String path;

    ColoredItemDefinition(String path) {
        this.path = path;
    }

    public Item item(AEColor color) {
        return new ItemDefinition(Identifier.fromNamespaceAndPath("ae2", color.name().toLowerCase(Locale.ROOT) + "_" + path)).get();
    }
}

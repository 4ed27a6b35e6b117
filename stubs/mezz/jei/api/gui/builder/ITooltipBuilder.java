// Stand-in for JEI's mezz.jei.api.gui.builder.ITooltipBuilder (integration API), written from the mod's callers.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Collects the lines of a slot's tooltip, among them those a tooltip callback adds. */
public final class ITooltipBuilder {
    final List<Component> lines = new ArrayList<>();

    public void add(Component line) {
        lines.add(line);
    }
}

// Stand-in for JEI's mezz.jei.api.gui.builder.ITooltipBuilder (integration API), written from the mod's callers.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The lines a tooltip callback adds. */
public final class ITooltipBuilder {
    private final List<Component> lines = new ArrayList<>();

    public void add(Component line) {
        lines.add(line);
    }

    public List<Component> getLines() {
        return List.copyOf(lines);
    }
}

// Stand-in for JEI's mezz.jei.api.gui.builder.ITooltipBuilder (integration API), written from the mod's callers.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.Component;

/** Takes the lines a tooltip callback adds. */
public final class ITooltipBuilder {
    public void add(Component line) {
    }
}

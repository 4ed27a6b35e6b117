// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil (client GUI drawing; draws nothing), written from the mod's callers.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public final class TooltipRenderUtil {
    private TooltipRenderUtil() {
    }

    public static void extractTooltipBackground(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
            @Nullable Identifier style) {
    }
}

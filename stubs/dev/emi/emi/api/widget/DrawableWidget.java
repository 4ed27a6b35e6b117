// Stand-in for EMI's dev.emi.emi.api.widget.DrawableWidget (integration API), written from the mod's callers.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A widget that runs drawing code. */
public final class DrawableWidget extends Widget {
    DrawableWidget(int x, int y, DrawableWidgetConsumer consumer) {
    }

    @FunctionalInterface
    public interface DrawableWidgetConsumer {
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
    }
}

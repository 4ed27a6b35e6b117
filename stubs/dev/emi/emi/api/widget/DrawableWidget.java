// Stand-in for EMI's dev.emi.emi.api.widget.DrawableWidget (integration API), written from the mod's callers.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A widget that runs drawing code. */
public final class DrawableWidget extends Widget {
    private final int x;
    private final int y;
    private final DrawableWidgetConsumer consumer;

    DrawableWidget(int x, int y, DrawableWidgetConsumer consumer) {
        this.x = x;
        this.y = y;
        this.consumer = consumer;
    }

    /** The drawing code gets the mouse relative to the widget. */
    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        consumer.render(graphics, mouseX - x, mouseY - y, delta);
    }

    @FunctionalInterface
    public interface DrawableWidgetConsumer {
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
    }
}

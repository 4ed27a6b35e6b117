// Stand-in for EMI's dev.emi.emi.api.widget.WidgetHolder (integration API), written from the mod's callers.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

/** Takes the widgets a recipe adds to its page. */
public final class WidgetHolder {
    public DrawableWidget addDrawable(int x, int y, int width, int height, DrawableWidget.DrawableWidgetConsumer consumer) {
        return new DrawableWidget(x, y, consumer);
    }

    public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return new SlotWidget(stack, x, y);
    }
}

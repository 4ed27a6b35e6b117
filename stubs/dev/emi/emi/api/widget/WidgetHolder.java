// Stand-in for EMI's dev.emi.emi.api.widget.WidgetHolder (integration API), written from the mod's callers.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;

/** Keeps the widgets a recipe adds to its page, in order. */
public final class WidgetHolder {
    private final List<Widget> widgets = new ArrayList<>();

    public DrawableWidget addDrawable(int x, int y, int width, int height, DrawableWidget.DrawableWidgetConsumer consumer) {
        return add(new DrawableWidget(x, y, consumer));
    }

    public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return add(new SlotWidget(stack, x, y));
    }

    public List<Widget> getWidgets() {
        return List.copyOf(widgets);
    }

    private <W extends Widget> W add(W widget) {
        widgets.add(widget);
        return widget;
    }
}

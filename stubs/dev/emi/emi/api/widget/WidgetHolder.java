// Stand-in for EMI's dev.emi.emi.api.widget.WidgetHolder (integration API), written from the mod's callers.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;

/** Collects the widgets a recipe adds to its page. */
public final class WidgetHolder {
    private final List<Widget> widgets = new ArrayList<>();

    public DrawableWidget addDrawable(int x, int y, int width, int height, DrawableWidget.DrawableWidgetConsumer consumer) {
        DrawableWidget widget = new DrawableWidget(x, y, consumer);
        widgets.add(widget);
        return widget;
    }

    public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        SlotWidget widget = new SlotWidget(stack, x, y);
        widgets.add(widget);
        return widget;
    }

    public List<Widget> getWidgets() {
        return List.copyOf(widgets);
    }
}

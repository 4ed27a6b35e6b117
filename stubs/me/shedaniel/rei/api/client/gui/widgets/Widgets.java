// Stand-in for REI's me.shedaniel.rei.api.client.gui.widgets.Widgets (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.DrawableConsumer;

/** Makes the widgets of recipe displays. */
public final class Widgets {
    private Widgets() {}

    /** The panel behind a recipe (drawing does nothing here). */
    public static Widget createRecipeBase(Rectangle bounds) {
        return new Widget() {};
    }

    public static Widget createDrawableWidget(DrawableConsumer drawable) {
        return new Widget() {};
    }

    public static Slot createSlot(Rectangle bounds) {
        return new Slot(bounds);
    }
}

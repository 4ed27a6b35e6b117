// Stand-in for REI's me.shedaniel.rei.api.client.registry.display.DisplayCategory (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.display;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;

import java.util.List;

import net.minecraft.network.chat.Component;

/** A page kind in REI's recipe screen: its title, icon and size, and the widgets of one display. */
public interface DisplayCategory<T extends Display> {
    CategoryIdentifier<? extends T> getCategoryIdentifier();

    Component getTitle();

    Renderer getIcon();

    int getDisplayWidth(T display);

    int getDisplayHeight();

    List<Widget> setupDisplay(T display, Rectangle bounds);
}

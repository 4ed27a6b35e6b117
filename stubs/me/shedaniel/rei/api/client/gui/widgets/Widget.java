// Stand-in for REI's me.shedaniel.rei.api.client.gui.widgets.Widget (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.gui.widgets;

/** A part of a recipe display; REI renders each one every frame. */
public abstract class Widget {
}

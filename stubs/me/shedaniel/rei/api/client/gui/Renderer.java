// Stand-in for REI's me.shedaniel.rei.api.client.gui.Renderer (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.gui;

/** Something REI can draw, such as a category icon. */
public interface Renderer {
}

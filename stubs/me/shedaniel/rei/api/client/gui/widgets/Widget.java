// Stand-in for REI's me.shedaniel.rei.api.client.gui.widgets.Widget (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.gui.widgets;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A part of a recipe display; REI renders each one every frame. */
public abstract class Widget {
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {}
}

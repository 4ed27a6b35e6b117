// Stand-in for REI's me.shedaniel.rei.api.client.gui.DrawableConsumer (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Drawing code run by a drawable widget. */
@FunctionalInterface
public interface DrawableConsumer {
    void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
}

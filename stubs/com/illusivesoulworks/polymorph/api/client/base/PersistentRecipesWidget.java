// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.client.base.PersistentRecipesWidget (integration API), written from the mod's callers.
package com.illusivesoulworks.polymorph.api.client.base;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

/** The recipe button and list Polymorph adds to a screen with a stored choice, placed above the output slot. */
public abstract class PersistentRecipesWidget {
    protected final AbstractContainerScreen<?> containerScreen;

    public PersistentRecipesWidget(AbstractContainerScreen<?> containerScreen) {
        this.containerScreen = containerScreen;
    }

    public abstract Slot getOutputSlot();

    /** Drawing does nothing here. */
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}
}

// Stand-in for Jade's snownee.jade.api.ui.IElement (integration API), written from the mod's callers.
package snownee.jade.api.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** One element of a Jade tooltip: what a narrator reads, and how it draws. */
public interface IElement {
    Component getNarration();

    void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
}

// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientRenderer (integration API), written from the mod's callers.
package mezz.jei.api.ingredients;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

/** Draws an ingredient in a slot and gives its tooltip. */
public interface IIngredientRenderer<T> {
    void render(GuiGraphicsExtractor guiGraphics, T ingredient);

    List<Component> getTooltip(T ingredient, TooltipFlag tooltipFlag);

    int getWidth();

    int getHeight();
}

// Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiContainerHandler (integration API), written from the mod's callers.
package mezz.jei.api.gui.handlers;

import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.runtime.IClickableIngredient;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.Rect2i;

/** Tells JEI about a screen: what ingredient is under the mouse and which areas its overlay must avoid. */
public interface IGuiContainerHandler<T> {
    default Optional<? extends IClickableIngredient<?>> getClickableIngredientUnderMouse(
            IClickableIngredientFactory factory, T containerScreen, double mouseX, double mouseY) {
        return Optional.empty();
    }

    default List<Rect2i> getGuiExtraAreas(T containerScreen) {
        return List.of();
    }
}

// Stand-in for JEI's mezz.jei.api.gui.builder.IClickableIngredientFactory (integration API), written from the mod's callers.
package mezz.jei.api.gui.builder;

import mezz.jei.api.runtime.IClickableIngredient;

import java.util.Optional;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/** Handed to GUI handlers by JEI to turn an ingredient on screen into a clickable one. */
public final class IClickableIngredientFactory {
    public Builder createBuilder(ItemStack stack) {
        return new Builder(stack);
    }

    public record Builder(ItemStack stack) {
        /** An empty stack is no ingredient, so it gives nothing to click. */
        public Optional<IClickableIngredient<ItemStack>> buildWithArea(int x, int y, int width, int height) {
            return stack.isEmpty() ? Optional.empty()
                    : Optional.of(new IClickableIngredient<>(stack.copy(), new Rect2i(x, y, width, height)));
        }
    }
}

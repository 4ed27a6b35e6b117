// Stand-in for EMI's dev.emi.emi.api.stack.EmiIngredient (integration API), written from the mod's callers.
package dev.emi.emi.api.stack;

import dev.emi.emi.api.render.EmiRenderable;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** The alternatives of one recipe slot. */
public interface EmiIngredient extends EmiRenderable {
    List<EmiStack> getEmiStacks();

    long getAmount();

    /** One ingredient of the listed ones: empty for none, the ingredient itself for one. */
    static EmiIngredient of(List<? extends EmiIngredient> list) {
        if (list.isEmpty()) {
            return EmiStack.EMPTY;
        }
        return list.size() == 1 ? list.getFirst() : new ListEmiIngredient(List.copyOf(list));
    }

    /** Every item the ingredient accepts, each at {@code amount}. */
    static EmiIngredient of(Ingredient ingredient, long amount) {
        return of(ingredient.items().map(item -> EmiStack.of(new ItemStack(item), amount)).toList());
    }
}

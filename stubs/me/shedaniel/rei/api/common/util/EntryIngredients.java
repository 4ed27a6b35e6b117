// Stand-in for REI's me.shedaniel.rei.api.common.util.EntryIngredients (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryIngredient;

import java.util.Collection;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Makes slot ingredients of item stacks. */
public final class EntryIngredients {
    private EntryIngredients() {}

    public static EntryIngredient of(ItemStack stack) {
        return EntryIngredient.of(List.of(EntryStacks.of(stack)));
    }

    public static EntryIngredient ofItemStacks(Collection<ItemStack> stacks) {
        return EntryIngredient.of(stacks.stream().map(EntryStacks::of).toList());
    }
}

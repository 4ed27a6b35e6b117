// Stand-in for REI's me.shedaniel.rei.api.common.util.EntryStacks (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.util;

import dev.architectury.fluid.FluidStack;

import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Makes entries of items and fluids. */
public final class EntryStacks {
    private EntryStacks() {}

    public static EntryStack<ItemStack> of(ItemStack stack) {
        return new EntryStack<>(stack);
    }

    public static EntryStack<ItemStack> of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public static EntryStack<FluidStack> of(FluidStack stack) {
        return new EntryStack<>(stack);
    }
}

/*
 * Builds creative tank item stacks that already carry a fluid. filled tags a fresh creative tank
 * item with a one-unit stack of the given fluid in the creative-tank fluid component.
 * filledForEveryFluid applies that across the fluid registry, giving one stack for each source
 * fluid that is not the empty fluid and is not tagged as hidden from recipe viewers, in registry
 * listing order.
 */
package prisaro.tank;

import prisaro.registry.DfmDataComponents;
import prisaro.registry.DfmItems;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

/** Builds the per-fluid creative tank items. */
public final class CreativeTanks {

    private CreativeTanks() {
    }

    /** A creative tank item bootstrapped with {@code fluid}; one unit marks it non-empty. */
    public static ItemStack filled(final Fluid fluid) {
        final ItemStack stack = new ItemStack(DfmItems.CREATIVE_DIMENSIONAL_TANK.get());
        // The amount of 1 only makes the stored content non-empty, which is what the item's name
        // and tooltip check before showing the fluid.
        stack.set(DfmDataComponents.CREATIVE_TANK_FLUID.get(), SimpleFluidContent.copyOf(new FluidStack(fluid, 1)));
        return stack;
    }

    /** One creative tank per registered source fluid not hidden from recipe viewers. */
    public static List<ItemStack> filledForEveryFluid(final HolderLookup.Provider registries) {
        // Flowing variants drop out because isSource is false on their default state, so each
        // fluid family yields one tank; lookupOrThrow throws if the provider has no fluid
        // registry.
        return registries.lookupOrThrow(Registries.FLUID)
                .listElements()
                .filter(fluid -> fluid.value() != Fluids.EMPTY
                        && fluid.value().isSource(fluid.value().defaultFluidState()))
                .filter(fluid -> !fluid.is(Tags.Fluids.HIDDEN_FROM_RECIPE_VIEWERS))
                .map(Holder::value)
                .map(CreativeTanks::filled)
                .toList();
    }
}

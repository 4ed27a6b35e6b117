// Stand-in for Minecraft's net.minecraft.core.dispenser.DispenseItemBehavior (host API), written from the mod's callers.
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

/** What a dispenser does with a stack; returns what stays in the dispenser. */
@FunctionalInterface
public interface DispenseItemBehavior {
    ItemStack dispense(BlockSource source, ItemStack stack);
}

// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerListener (host API), written from the mod's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Told by broadcastChanges about each slot whose stack changed (the launcher mirrors them to the client menu). */
@FunctionalInterface
public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack);

    /** The stack on the cursor changed. */
    default void carriedChanged(AbstractContainerMenu menu, ItemStack stack) {
    }
}

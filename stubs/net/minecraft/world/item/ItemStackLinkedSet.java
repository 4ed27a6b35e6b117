// Stand-in for Minecraft's net.minecraft.world.item.ItemStackLinkedSet (host API), written from the mod's callers.
package net.minecraft.world.item;

import it.unimi.dsi.fastutil.Hash;

public final class ItemStackLinkedSet {
    /** Stacks are equal when item and components are, whatever the counts. */
    public static final Hash.Strategy<ItemStack> TYPE_AND_TAG = new Hash.Strategy<>() {
        @Override
        public int hashCode(ItemStack stack) {
            return ItemStack.hashItemAndComponents(stack);
        }

        @Override
        public boolean equals(ItemStack a, ItemStack b) {
            return a == b || a != null && b != null && ItemStack.isSameItemSameComponents(a, b);
        }
    };

    private ItemStackLinkedSet() {
    }
}

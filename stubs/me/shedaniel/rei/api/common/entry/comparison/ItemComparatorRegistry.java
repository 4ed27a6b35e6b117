// Stand-in for REI's me.shedaniel.rei.api.common.entry.comparison.ItemComparatorRegistry (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.entry.comparison;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Keeps the items whose stacks REI tells apart by their data components. */
public final class ItemComparatorRegistry {
    private final Set<Item> byComponents = new HashSet<>();

    public void registerComponents(Item... items) {
        byComponents.addAll(Set.of(items));
    }

    /** Whether REI sees the two stacks as the same entry: same item, and same components where registered. */
    public boolean same(ItemStack a, ItemStack b) {
        return byComponents.contains(a.getItem()) ? ItemStack.isSameItemSameComponents(a, b) : ItemStack.isSameItem(a, b);
    }
}

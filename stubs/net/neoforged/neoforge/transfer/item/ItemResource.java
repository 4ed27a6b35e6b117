// Stand-in for NeoForge's net.neoforged.neoforge.transfer.item.ItemResource (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.transfer.resource.Resource;

import org.jspecify.annotations.Nullable;

/** An item with its data components, without a count. Immutable. */
public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    /** A one-item stack that is never handed out or changed. */
    private final ItemStack prototype;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public static ItemResource of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public Item getItem() {
        return prototype.getItem();
    }

    public int getMaxStackSize() {
        return prototype.getMaxStackSize();
    }

    @Override
    public boolean isEmpty() {
        return prototype.isEmpty();
    }

    /** Same item and same components as the stack; the count does not matter. */
    public boolean matches(ItemStack stack) {
        return ItemStack.isSameItemSameComponents(prototype, stack);
    }

    public <T> ItemResource with(DataComponentType<T> type, @Nullable T value) {
        if (isEmpty()) {
            return this;
        }
        ItemStack copy = prototype.copy();
        copy.set(type, value);
        return new ItemResource(copy);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return isEmpty() || count <= 0 ? ItemStack.EMPTY : prototype.copyWithCount(count);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemResource resource && (isEmpty() ? resource.isEmpty() : resource.matches(prototype));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : getItem().hashCode();
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemResource[empty]" : "ItemResource[" + prototype + "]";
    }
}

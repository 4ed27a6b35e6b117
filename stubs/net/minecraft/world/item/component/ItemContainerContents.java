// Stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents (host API), written from the mod's callers.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** The stacks a container item holds, slot by slot (empty slots as empty stacks). */
public record ItemContainerContents(List<ItemStack> items) {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /**
     * The JSON here is a plain list of stacks with empty slots kept, unlike vanilla, which writes
     * only filled slots as slot-index and item pairs, at most 256.
     */
    public static final Codec<ItemContainerContents> CODEC =
            ItemStack.OPTIONAL_CODEC.listOf().xmap(ItemContainerContents::new, ItemContainerContents::items);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()).map(ItemContainerContents::new, ItemContainerContents::items);

    public ItemContainerContents {
        items = items.stream().map(ItemStack::copy).toList();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ItemContainerContents contents && listMatches(items, contents.items);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (ItemStack stack : items) hash = 31 * hash + ItemStack.hashItemAndComponents(stack) + stack.getCount();
        return hash;
    }

    private static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!ItemStack.matches(a.get(i), b.get(i))) return false;
        }
        return true;
    }
}

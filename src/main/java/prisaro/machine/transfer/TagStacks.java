/*
 * Converts item and fluid stacks to and from compound tags through the stacks' codecs, using a
 * registry-aware serialization context. An empty stack maps to an empty compound, and an empty
 * compound maps back to the empty stack, so absent contents round-trip without the codec being
 * called. Encoding errors throw, while parsing errors fall back to the empty stack.
 */
package prisaro.machine.transfer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Tag helpers for item/fluid stacks shared by serialised machine state.
 */
public final class TagStacks {

    private TagStacks() {
    }

    public static CompoundTag save(HolderLookup.Provider registries, ItemStack stack) {
        if (stack.isEmpty()) {
            return new CompoundTag();
        }
        // A codec failure throws from getOrThrow; a result that is not a compound is replaced with
        // an empty compound, which later parses back as an empty stack.
        final Tag tag = ItemStack.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
                .getOrThrow();
        return tag instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public static ItemStack parse(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Parse errors are swallowed, so an unreadable tag yields the empty stack instead of an
        // exception.
        return ItemStack.CODEC
                .parse(registries.createSerializationContext(NbtOps.INSTANCE), tag)
                .result()
                .orElse(ItemStack.EMPTY);
    }

    public static CompoundTag save(HolderLookup.Provider registries, FluidStack stack) {
        if (stack.isEmpty()) {
            return new CompoundTag();
        }
        // Follows the same encoding rules as the item overload.
        final Tag tag = FluidStack.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
                .getOrThrow();
        return tag instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public static FluidStack parseFluid(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) {
            return FluidStack.EMPTY;
        }
        // As with items, a tag that fails to parse becomes the empty fluid stack.
        return FluidStack.CODEC
                .parse(registries.createSerializationContext(NbtOps.INSTANCE), tag)
                .result()
                .orElse(FluidStack.EMPTY);
    }
}

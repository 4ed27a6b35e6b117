// Stand-in for Minecraft's net.minecraft.world.item.crafting.display.SlotDisplay (host API), written from the mod's callers.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** What a recipe viewer shows in one slot; resolves to the stacks it stands for. */
public interface SlotDisplay {
    Stream<ItemStack> resolveForStacks(ContextMap context);

    default ItemStack resolveForFirstStack(ContextMap context) {
        return resolveForStacks(context).findFirst().orElse(ItemStack.EMPTY);
    }

    final class Empty implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return Stream.empty();
        }
    }

    /** Any furnace fuel; shows no particular stack. */
    final class AnyFuel implements SlotDisplay {
        public static final AnyFuel INSTANCE = new AnyFuel();

        private AnyFuel() {
        }

        /**
         * This stub never yields stacks, unlike Minecraft, which lists the fuel items when the
         * context holds fuel values.
         */
        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return Stream.empty();
        }
    }

    record ItemSlotDisplay(Item item) implements SlotDisplay {
        public ItemSlotDisplay(net.minecraft.core.Holder<Item> item) {
            this(item.value());
        }

        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return Stream.of(new ItemStack(item));
        }
    }

    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return Stream.of(stack.create());
        }
    }

    /** The current members of an item tag. */
    record TagSlotDisplay(TagKey<Item> tag) implements SlotDisplay {
        public TagSlotDisplay(HolderSet.Named<Item> set) {
            this(set.key());
        }

        /**
         * This stub ignores the context and reads the built-in item registry. Minecraft resolves
         * the tag through the context's registries and yields nothing when they are absent.
         */
        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return BuiltInRegistries.ITEM.get(tag).stream().flatMap(HolderSet::stream).map(ItemStack::new);
        }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return contents.stream().flatMap(display -> display.resolveForStacks(context));
        }
    }
}

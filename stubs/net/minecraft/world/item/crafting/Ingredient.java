// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.ItemLike;

/**
 * Accepts stacks of listed items, or of the items of an item tag. A tag is looked up in
 * BuiltInRegistries.ITEM whenever it is tested, so it follows the tags bound at (re)load.
 * JSON: "minecraft:stone", "#c:ingots/iron" or a list of item ids.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient input) {
            if (input.tag != null) return DataResult.success(ops.createString("#" + input.tag.location()));
            List<T> ids = new ArrayList<>();
            for (Holder<Item> item : input.items) {
                Identifier id = BuiltInRegistries.ITEM.getKey(item.value());
                if (id == null) return DataResult.error(() -> "Unregistered item in ingredient: " + item);
                ids.add(ops.createString(id.toString()));
            }
            return DataResult.success(ids.size() == 1 ? ids.getFirst() : ops.createList(ids.stream()));
        }

        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<String> single = ops.getStringValue(input);
            if (!single.isError()) {
                String text = single.getOrThrow();
                if (text.startsWith("#")) {
                    Identifier id = Identifier.tryParse(text.substring(1));
                    return id == null ? DataResult.error(() -> "Bad tag id: " + text)
                            : DataResult.success(new Ingredient(TagKey.create(Registries.ITEM, id), List.of()));
                }
                return item(text).map(item -> new Ingredient(null, List.of(item)));
            }
            return ops.getStream(input).flatMap(stream -> {
                List<Holder<Item>> items = new ArrayList<>();
                for (T element : stream.toList()) {
                    DataResult<Holder<Item>> item = ops.getStringValue(element).flatMap(Ingredient::item);
                    if (item.isError()) return DataResult.error(item::message);
                    items.add(item.getOrThrow());
                }
                return items.isEmpty() ? DataResult.error(() -> "Item array cannot be empty")
                        : DataResult.success(new Ingredient(null, items));
            });
        }
    };
    private static final StreamCodec<RegistryFriendlyByteBuf, List<Holder<Item>>> ITEMS_STREAM_CODEC =
            Item.STREAM_CODEC.apply(ByteBufCodecs.list());
    /** The tag travels as its id, a list of items as their ids. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                ByteBufCodecs.BOOL.encode(buf, ingredient.tag != null);
                if (ingredient.tag != null) {
                    Identifier.STREAM_CODEC.encode(buf, ingredient.tag.location());
                } else {
                    ITEMS_STREAM_CODEC.encode(buf, ingredient.items);
                }
            },
            buf -> ByteBufCodecs.BOOL.decode(buf)
                    ? new Ingredient(TagKey.create(Registries.ITEM, Identifier.STREAM_CODEC.decode(buf)), List.of())
                    : new Ingredient(null, ITEMS_STREAM_CODEC.decode(buf)));

    private final TagKey<Item> tag;
    private final List<Holder<Item>> items;

    private Ingredient(TagKey<Item> tag, List<Holder<Item>> items) {
        this.tag = tag;
        this.items = List.copyOf(items);
    }

    private static DataResult<Holder<Item>> item(String text) {
        Identifier id = Identifier.tryParse(text);
        if (id == null) return DataResult.error(() -> "Bad item id: " + text);
        return BuiltInRegistries.ITEM.get(id).filter(item -> item.value() != Items.AIR)
                .<DataResult<Holder<Item>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown item: " + id));
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(null, Arrays.stream(items).<Holder<Item>>map(item -> item.asItem().builtInRegistryHolder()).toList());
    }

    /** The accepted items: the listed ones, or the tag's current members. */
    public Stream<Holder<Item>> items() {
        if (tag == null) return items.stream();
        return BuiltInRegistries.ITEM.get(tag).map(HolderSet::stream).orElseGet(Stream::empty);
    }

    public boolean isEmpty() {
        return items().findAny().isEmpty();
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return tag != null ? stack.is(tag) : items.stream().anyMatch(item -> stack.is(item.value()));
    }

    public SlotDisplay display() {
        if (tag != null) return new SlotDisplay.TagSlotDisplay(tag);
        List<SlotDisplay> displays = items.stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList();
        return displays.size() == 1 ? displays.getFirst() : new SlotDisplay.Composite(displays);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Ingredient ingredient
                && Objects.equals(tag, ingredient.tag) && items.equals(ingredient.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag, items);
    }

    @Override
    public String toString() {
        return tag != null ? "Ingredient{#" + tag.location() + "}" : "Ingredient" + items;
    }
}

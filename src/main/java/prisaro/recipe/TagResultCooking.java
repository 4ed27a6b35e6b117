/*
 * Defines smelting and blasting recipes whose output is an item tag rather than a fixed item,
 * resolved to the tag's first item each time it is needed. Both subclasses pass a barrier
 * placeholder to the vanilla constructor and override matches, assemble and display so that the
 * tag drives the output. They share one JSON codec, one network codec and one display builder,
 * each parameterised by a Factory constructor reference and per-type defaults. A recipe whose tag
 * has no items never matches, so assemble is only reached while the tag resolves.
 */
package prisaro.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import prisaro.registry.DfmRecipes;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public final class TagResultCooking {
    /**
     * The vanilla cooking constructors require a fixed result, so this fills that slot. The real
     * output always comes from the assemble overrides below.
     */
    private static final ItemStackTemplate PLACEHOLDER = new ItemStackTemplate(Items.BARRIER);

    private TagResultCooking() {
    }

    public static ItemStack resolve(TagKey<Item> tag, int count) {
        // Takes the first item in the tag's iteration order, at the given count. It returns EMPTY
        // when the tag is not bound in the registry or holds no items.
        return BuiltInRegistries.ITEM.get(tag)
                .flatMap(set -> set.stream().findFirst())
                .map(item -> new ItemStack(item, count))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * A missing cookingtime falls back to defaultTime, which is 200 for Smelting and 100 for
     * Blasting. A missing experience falls back to 0.
     */
    private static <T extends AbstractCookingRecipe> MapCodec<T> codec(int defaultTime, Factory<T> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC.fieldOf("ingredient").forGetter(SingleItemRecipe::input),
                TagKey.codec(Registries.ITEM).fieldOf("result_tag").forGetter(r -> ((Tagged) r).resultTag()),
                Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(AbstractCookingRecipe::experience),
                Codec.INT.optionalFieldOf("cookingtime", defaultTime).forGetter(AbstractCookingRecipe::cookingTime)
        ).apply(i, factory::create));
    }

    /**
     * Field order here must match the factory's parameter order: ingredient, tag, experience,
     * cookingTime.
     */
    private static <T extends AbstractCookingRecipe> StreamCodec<RegistryFriendlyByteBuf, T> streamCodec(Factory<T> factory) {
        return StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, SingleItemRecipe::input,
                Identifier.STREAM_CODEC, r -> ((Tagged) r).resultTag().location(),
                ByteBufCodecs.FLOAT, AbstractCookingRecipe::experience,
                ByteBufCodecs.VAR_INT, AbstractCookingRecipe::cookingTime,
                (ingredient, tag, experience, cookingTime) -> factory.create(ingredient, TagKey.create(Registries.ITEM, tag),
                        experience, cookingTime)
        );
    }

    private static List<RecipeDisplay> display(AbstractCookingRecipe recipe, TagKey<Item> tag, Item station) {
        // The result slot shows the whole tag. If the tag is unbound, the slot is shown as empty
        // instead.
        SlotDisplay result = BuiltInRegistries.ITEM.get(tag)
                .<SlotDisplay>map(SlotDisplay.TagSlotDisplay::new)
                .orElse(SlotDisplay.Empty.INSTANCE);
        // The fuel slot accepts any fuel, and the station argument decides whether a furnace or a
        // blast furnace is shown.
        return List.of(new FurnaceRecipeDisplay(recipe.input().display(), SlotDisplay.AnyFuel.INSTANCE, result,
                new SlotDisplay.ItemSlotDisplay(station), recipe.cookingTime(), recipe.experience()));
    }

    /**
     * Lets the shared codecs read the result tag without knowing which of the two subclasses they
     * hold.
     */
    interface Tagged {
        TagKey<Item> resultTag();
    }

    /**
     * Implemented by the Smelting::new and Blasting::new constructor references, so one codec
     * builder can serve both classes.
     */
    private interface Factory<T> {
        T create(Ingredient ingredient, TagKey<Item> resultTag, float experience, int cookingTime);
    }

    public static final class Smelting extends SmeltingRecipe implements Tagged {
        public static final MapCodec<Smelting> CODEC = TagResultCooking.codec(200, Smelting::new);
        public static final StreamCodec<RegistryFriendlyByteBuf, Smelting> STREAM_CODEC = TagResultCooking.streamCodec(Smelting::new);

        private final TagKey<Item> resultTag;

        public Smelting(Ingredient ingredient, TagKey<Item> resultTag, float experience, int cookingTime) {
            // The placeholder result passed here is never what assemble returns.
            super(new Recipe.CommonInfo(true), new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                    ingredient, TagResultCooking.PLACEHOLDER, experience, cookingTime);
            this.resultTag = resultTag;
        }

        @Override
        public TagKey<Item> resultTag() {
            return this.resultTag;
        }

        @Override
        public boolean matches(SingleRecipeInput input, Level level) {
            // The tag is checked first, so an empty or unbound tag blocks the recipe even when the
            // ingredient matches.
            return !TagResultCooking.resolve(this.resultTag, 1).isEmpty() && super.matches(input, level);
        }

        @Override
        public ItemStack assemble(SingleRecipeInput input) {
            // Returns a fresh single item every time, whatever the input stack holds.
            return TagResultCooking.resolve(this.resultTag, 1);
        }

        @Override
        public List<RecipeDisplay> display() {
            return TagResultCooking.display(this, this.resultTag, Items.FURNACE);
        }

        @Override
        public RecipeSerializer<SmeltingRecipe> getSerializer() {
            // The raw cast lets the registered serializer be returned under the supertype's
            // declared return type, RecipeSerializer<SmeltingRecipe>.
            return (RecipeSerializer) DfmRecipes.TAG_SMELTING_SERIALIZER.get();
        }
    }

    public static final class Blasting extends BlastingRecipe implements Tagged {
        /**
         * Mirrors Smelting, but with a default of 100 ticks and the blast furnace as the displayed
         * station.
         */
        public static final MapCodec<Blasting> CODEC = TagResultCooking.codec(100, Blasting::new);
        public static final StreamCodec<RegistryFriendlyByteBuf, Blasting> STREAM_CODEC = TagResultCooking.streamCodec(Blasting::new);

        private final TagKey<Item> resultTag;

        public Blasting(Ingredient ingredient, TagKey<Item> resultTag, float experience, int cookingTime) {
            super(new Recipe.CommonInfo(true), new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                    ingredient, TagResultCooking.PLACEHOLDER, experience, cookingTime);
            this.resultTag = resultTag;
        }

        @Override
        public TagKey<Item> resultTag() {
            return this.resultTag;
        }

        @Override
        public boolean matches(SingleRecipeInput input, Level level) {
            // Like Smelting.matches, this refuses to match while the tag resolves to nothing.
            return !TagResultCooking.resolve(this.resultTag, 1).isEmpty() && super.matches(input, level);
        }

        @Override
        public ItemStack assemble(SingleRecipeInput input) {
            return TagResultCooking.resolve(this.resultTag, 1);
        }

        @Override
        public List<RecipeDisplay> display() {
            return TagResultCooking.display(this, this.resultTag, Items.BLAST_FURNACE);
        }

        @Override
        public RecipeSerializer<BlastingRecipe> getSerializer() {
            // This raw cast serves the same purpose as in Smelting, here for
            // RecipeSerializer<BlastingRecipe>.
            return (RecipeSerializer) DfmRecipes.TAG_BLASTING_SERIALIZER.get();
        }
    }
}

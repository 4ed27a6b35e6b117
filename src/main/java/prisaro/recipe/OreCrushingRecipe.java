/*
 * Describes crushing one input into a product given either as a fixed result or as a tag resolved
 * through CanonicalItems, with separate base and upgraded yields. The codec requires exactly one
 * of the two result forms. product reduces the output to a single item, and matches requires both
 * the ingredient test and a non-empty product, so a recipe whose tag has no members never matches.
 * yield chooses between the two counts by the efficiency flag.
 */
package prisaro.recipe;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import prisaro.registry.DfmRecipes;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public record OreCrushingRecipe(Ingredient ingredient, Optional<ItemStackTemplate> template,
        Optional<TagKey<Item>> resultTag, int baseCount, int efficiencyUpgradeCount) implements Recipe<SingleRecipeInput> {
    /**
     * base_count defaults to 2 and efficiency_upgrade_count to 3, and both must be positive.
     * validate errors when result and result_tag are both present or both absent, since in either
     * case the two isPresent values are equal.
     */
    public static final MapCodec<OreCrushingRecipe> CODEC = RecordCodecBuilder.<OreCrushingRecipe>mapCodec(instance -> instance.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(OreCrushingRecipe::ingredient),
            ItemStackTemplate.CODEC.optionalFieldOf("result").forGetter(OreCrushingRecipe::template),
            TagKey.codec(Registries.ITEM).optionalFieldOf("result_tag").forGetter(OreCrushingRecipe::resultTag),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("base_count", 2).forGetter(OreCrushingRecipe::baseCount),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("efficiency_upgrade_count", 3)
                    .forGetter(OreCrushingRecipe::efficiencyUpgradeCount)).apply(instance, OreCrushingRecipe::new))
            .validate(recipe -> recipe.template.isPresent() == recipe.resultTag.isPresent()
                    ? DataResult.error(() -> "ore_crushing requires exactly one of 'result' or 'result_tag'")
                    : DataResult.success(recipe));

    /**
     * The tag travels through its data codec wrapped for the byte buffer. Pairs follow the
     * record's component order for the positional constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OreCrushingRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, OreCrushingRecipe::ingredient,
            ItemStackTemplate.STREAM_CODEC.apply(ByteBufCodecs::optional), OreCrushingRecipe::template,
            ByteBufCodecs.fromCodec(TagKey.codec(Registries.ITEM)).apply(ByteBufCodecs::optional),
            OreCrushingRecipe::resultTag, ByteBufCodecs.VAR_INT, OreCrushingRecipe::baseCount,
            ByteBufCodecs.VAR_INT, OreCrushingRecipe::efficiencyUpgradeCount, OreCrushingRecipe::new);

    /**
     * Empty for tag-based recipes. Use product for an output that covers both forms.
     */
    public Optional<ItemStack> result() {
        return template.map(ItemStackTemplate::create);
    }

    /**
     * Always a single item, so callers scale it with yield. A tag is resolved on every call
     * through CanonicalItems, and the result is empty if the tag has no members.
     */
    public ItemStack product() {
        if (template.isPresent()) {
            // The template's stored count is discarded, so a result with count 4 still yields one
            // item here.
            return template.get().create().copyWithCount(1);
        }
        // orElseThrow relies on the codec's exactly-one rule. A record built directly with neither
        // form throws NoSuchElementException here.
        return CanonicalItems.first(resultTag.orElseThrow())
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
    }

    public int yield(boolean efficiencyUpgrade) {
        // With the defaults, false gives 2 and true gives 3.
        return efficiencyUpgrade ? efficiencyUpgradeCount : baseCount;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Because a tag is resolved on every call, matching can fail while the tag is empty.
        return ingredient.test(input.item()) && !product().isEmpty();
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // Always uses baseCount. The upgraded amount is available only through yield(true).
        return product().copyWithCount(baseCount);
    }

    @Override
    public boolean isSpecial() {
        // Returns true, as AlloyingRecipe does.
        return true;
    }

    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public PlacementInfo placementInfo() {
        // No recipe-book ingredient placement, matching the alloying recipe.
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    @Override
    public RecipeSerializer<OreCrushingRecipe> getSerializer() {
        return DfmRecipes.ORE_CRUSHING_SERIALIZER.get();
    }

    @Override
    public RecipeType<OreCrushingRecipe> getType() {
        return DfmRecipes.ORE_CRUSHING.get();
    }
}

/*
 * A recipe record that pairs one Ingredient with a result template. Matching tests the single
 * input stack against the ingredient, and assembling ignores the input and builds a fresh stack
 * from the template. The two codecs carry the same two fields, one for data files and one for
 * network sync. The serializer and type come from the DfmRecipes registrations.
 */
package prisaro.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import prisaro.registry.DfmRecipes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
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

/**
 * A fixed crush of one input into one result stack. It wins over ore recipes and tag rules, and
 * the efficiency upgrade does not change its count.
 */
public record CrushingRecipe(Ingredient ingredient, ItemStackTemplate template) implements Recipe<SingleRecipeInput> {
    /**
     * In data files the template is read from the "result" key, while the record component and
     * accessor are named template.
     */
    public static final MapCodec<CrushingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(CrushingRecipe::ingredient),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(CrushingRecipe::template))
            .apply(instance, CrushingRecipe::new));

    /**
     * Network form: the ingredient, then the template, rebuilt through the canonical constructor;
     * its fields must stay in step with CODEC.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CrushingRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, CrushingRecipe::ingredient,
            ItemStackTemplate.STREAM_CODEC, CrushingRecipe::template, CrushingRecipe::new);

    /** A new stack on every call, count included. */
    public ItemStack result() {
        return template.create();
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the stack in the input's single slot is tested; the level plays no part in
        // matching.
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // The input is ignored, so every match yields an equal result stack built from the
        // template.
        return result();
    }

    /**
     * Special and NOT_PLACEABLE, so the recipe book leaves it alone.
     */
    @Override
    public boolean isSpecial() {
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
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    @Override
    public RecipeSerializer<CrushingRecipe> getSerializer() {
        return DfmRecipes.CRUSHING_SERIALIZER.get();
    }

    @Override
    public RecipeType<CrushingRecipe> getType() {
        return DfmRecipes.CRUSHING.get();
    }
}

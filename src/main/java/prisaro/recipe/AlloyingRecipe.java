/*
 * Defines an alloying recipe with one to three sized ingredients, a result template, an optional
 * chance-weighted byproduct, a processing time and experience. The recipe is read from data
 * through CODEC and sent over the network through STREAM_CODEC. Matching first counts the
 * non-empty lanes and requires that count to equal the number of ingredients. It then backtracks
 * to give each ingredient its own lane whose stack passes that ingredient's test. assemble and
 * result both build a fresh stack from the stored template and ignore the input.
 */
package prisaro.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import prisaro.registry.DfmRecipes;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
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
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public record AlloyingRecipe(List<SizedIngredient> ingredients, ItemStackTemplate template,
        Optional<Byproduct> byproduct, int processingTicks, float experience) implements Recipe<AlloyRecipeInput> {
    /**
     * Used by CODEC when the data omits processing_ticks.
     */
    public static final int DEFAULT_PROCESSING_TICKS = 100;

    /**
     * Lets code build the recipe from an ItemStack by converting it to a template first.
     */
    public AlloyingRecipe(List<SizedIngredient> ingredients, ItemStack result, Optional<Byproduct> byproduct,
            int processingTicks, float experience) {
        this(ingredients, ItemStackTemplate.fromNonEmptyStack(result), byproduct, processingTicks, experience);
    }

    /**
     * processing_ticks must be positive and experience non-negative. Both fall back to defaults
     * when absent. The validate step rejects an empty ingredient list and any list longer than
     * LANES, so four ingredients fail to load with the quoted error.
     */
    public static final MapCodec<AlloyingRecipe> CODEC = RecordCodecBuilder.<AlloyingRecipe>mapCodec(instance -> instance.group(
            SizedIngredient.NESTED_CODEC.listOf().fieldOf("ingredients").forGetter(AlloyingRecipe::ingredients),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(AlloyingRecipe::template),
            Byproduct.CODEC.optionalFieldOf("byproduct").forGetter(AlloyingRecipe::byproduct),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("processing_ticks", DEFAULT_PROCESSING_TICKS)
                    .forGetter(AlloyingRecipe::processingTicks),
            Codec.floatRange(0, Float.MAX_VALUE).optionalFieldOf("experience", 0.0F)
                    .forGetter(AlloyingRecipe::experience)).apply(instance, AlloyingRecipe::new)).validate(
            recipe -> recipe.ingredients.isEmpty() || recipe.ingredients.size() > AlloyRecipeInput.LANES
                    ? DataResult.error(() -> "alloying requires 1 to 3 ingredients")
                    : DataResult.success(recipe));

    /**
     * Values are handed positionally to the canonical constructor, so the codec pairs must stay in
     * the record's component order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlloyingRecipe> STREAM_CODEC = StreamCodec.composite(
            SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()), AlloyingRecipe::ingredients,
            ItemStackTemplate.STREAM_CODEC, AlloyingRecipe::template,
            Byproduct.STREAM_CODEC.apply(ByteBufCodecs::optional), AlloyingRecipe::byproduct,
            ByteBufCodecs.VAR_INT, AlloyingRecipe::processingTicks,
            ByteBufCodecs.FLOAT, AlloyingRecipe::experience, AlloyingRecipe::new);

    /**
     * Creates a new stack on each call, so callers may change the returned stack without touching
     * the recipe.
     */
    public ItemStack result() {
        return template.create();
    }

    /** Resolves a lane for each ingredient via bipartite matching, or null if not satisfiable. */
    public int[] laneAssignment(AlloyRecipeInput input) {
        // Counts filled lanes so that stray extra items block the recipe. With two ingredients and
        // all three lanes filled, this returns null.
        int occupied = 0;
        for (int lane = 0; lane < AlloyRecipeInput.LANES; lane++) {
            if (!input.getItem(lane).isEmpty()) {
                occupied++;
            }
        }
        if (occupied != ingredients.size()) {
            return null;
        }
        // assignment[i] receives the lane index chosen for ingredient i.
        int[] assignment = new int[ingredients.size()];
        return assign(input, 0, new boolean[AlloyRecipeInput.LANES], assignment) ? assignment : null;
    }

    private boolean assign(AlloyRecipeInput input, int index, boolean[] used, int[] assignment) {
        // Every ingredient has a distinct lane, so the partial assignment is complete.
        if (index == ingredients.size()) {
            return true;
        }
        // Only the item test of each SizedIngredient is used here. Stack counts are not compared
        // during matching.
        Ingredient ingredient = ingredients.get(index).ingredient();
        for (int lane = 0; lane < AlloyRecipeInput.LANES; lane++) {
            ItemStack stack = input.getItem(lane);
            // A lane qualifies only if no earlier ingredient took it, it holds something and this
            // ingredient accepts it.
            if (!used[lane] && !stack.isEmpty() && ingredient.test(stack)) {
                used[lane] = true;
                assignment[index] = lane;
                if (assign(input, index + 1, used, assignment)) {
                    return true;
                }
                // Frees the lane so later lanes can be tried for this ingredient. Suppose
                // ingredient A accepts copper or tin, B accepts only copper, and the lanes are
                // copper (0) and tin (1). A first takes lane 0 and B then fails. A is released and
                // takes lane 1, B takes lane 0, and the result is [1, 0].
                used[lane] = false;
            }
        }
        return false;
    }

    @Override
    public boolean matches(AlloyRecipeInput input, Level level) {
        // The level is not consulted. A match means exactly that a full lane assignment exists.
        return laneAssignment(input) != null;
    }

    @Override
    public ItemStack assemble(AlloyRecipeInput input) {
        // The byproduct is not part of the assembled stack.
        return template.create();
    }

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
        // NOT_PLACEABLE gives the recipe book no ingredient placement for this recipe.
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    @Override
    public RecipeSerializer<AlloyingRecipe> getSerializer() {
        // Resolved from DfmRecipes on each call, so it needs that registration to be in place.
        return DfmRecipes.ALLOYING_SERIALIZER.get();
    }

    @Override
    public RecipeType<AlloyingRecipe> getType() {
        return DfmRecipes.ALLOYING.get();
    }

    /**
     * A secondary output with a roll chance in the range 0 to 1.
     */
    public record Byproduct(ItemStackTemplate template, float chance) {
        /**
         * The data form is flat (id, count, chance) rather than a nested template. count defaults
         * to 1 and chance to 1.0, and the codec rebuilds the template from item and count.
         */
        public static final Codec<Byproduct> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Item.CODEC.fieldOf("id").forGetter(byproduct -> byproduct.template.item()),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(byproduct -> byproduct.template.count()),
                Codec.floatRange(0, 1).optionalFieldOf("chance", 1.0F).forGetter(Byproduct::chance)).apply(instance,
                (item, count, chance) -> new Byproduct(new ItemStackTemplate(item, count), chance)));

        public static final StreamCodec<RegistryFriendlyByteBuf, Byproduct> STREAM_CODEC = StreamCodec.composite(
                ItemStackTemplate.STREAM_CODEC, Byproduct::template, ByteBufCodecs.FLOAT, Byproduct::chance,
                Byproduct::new);

        public Byproduct(ItemStack stack, float chance) {
            this(ItemStackTemplate.fromNonEmptyStack(stack), chance);
        }

        /**
         * Returns a fresh stack per call, like result.
         */
        public ItemStack stack() {
            return template.create();
        }
    }
}

/*
 * Caches the electric furnace's recipe lookups against the level's current recipe map. Each lane
 * keeps its last input and cooking recipe, a bounded map caches cooking results by item and
 * components, and the alloy inputs keep their last match. Every public lookup runs refresh first:
 * a new recipe map drops all caches and rebuilds the set of alloy ingredient items, while a
 * changed choice version drops only cooking results. Cooking uses a chosen recipe when it is still
 * an option, otherwise blasting, then smelting, then converted external cooking.
 */
package prisaro.furnace;

import prisaro.recipe.AlloyRecipeInput;
import prisaro.recipe.AlloyingRecipe;
import prisaro.recipe.ExternalAlloying;
import prisaro.recipe.ExternalCooking;
import prisaro.recipe.RecipeChoices;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmTags;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenCustomHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackLinkedSet;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

final class ElectricFurnaceRecipes {
    /**
     * When the cooking cache reaches this size it is cleared entirely rather than trimmed.
     */
    private static final int COOKING_CACHE_LIMIT = 256;

    private final RecipeChoices choices;
    /**
     * Compared by identity in refresh to detect a new recipe map.
     */
    private RecipeMap cachedManager;
    private int cachedChoices;
    private final ItemStack[] laneKey;
    private final Optional<AbstractCookingRecipe>[] laneRecipe;
    private ItemStack[] alloyKey;
    private Optional<AlloyingRecipe> alloyRecipe = Optional.empty();
    private Set<Item> alloyIngredientItems = Set.of();
    /**
     * Keys are compared by item and components, ignoring count. Keys are stored at count 1.
     */
    private final Map<ItemStack, Optional<AbstractCookingRecipe>> cookingCache =
            new Object2ObjectOpenCustomHashMap<>(ItemStackLinkedSet.TYPE_AND_TAG);

    @SuppressWarnings("unchecked")
    ElectricFurnaceRecipes(int lanes, RecipeChoices choices) {
        this.choices = choices;
        this.laneKey = new ItemStack[lanes];
        // Java cannot create a generic array directly, hence the unchecked cast.
        this.laneRecipe = (Optional<AbstractCookingRecipe>[]) new Optional[lanes];
        this.alloyKey = new ItemStack[lanes];
        clear();
    }

    /**
     * Resets lane, alloy and cooking caches. refresh sets the map, choice version and ingredient
     * set itself.
     */
    private void clear() {
        Arrays.fill(laneKey, ItemStack.EMPTY);
        Arrays.fill(laneRecipe, Optional.empty());
        Arrays.fill(alloyKey, ItemStack.EMPTY);
        alloyRecipe = Optional.empty();
        cookingCache.clear();
    }

    private void refresh(Level level) {
        RecipeMap manager = Recipes.map(level);
        if (manager == cachedManager) {
            // A new choice version affects only cooking lookups, since alloy lookup never consults
            // the choices. The alloy cache and ingredient set are kept.
            if (choices.version() != cachedChoices) {
                cachedChoices = choices.version();
                Arrays.fill(laneKey, ItemStack.EMPTY);
                Arrays.fill(laneRecipe, Optional.empty());
                cookingCache.clear();
            }
            return;
        }

        cachedManager = manager;
        cachedChoices = choices.version();
        clear();
        // Collects every item any option of any alloy ingredient accepts, so isAlloyIngredient
        // becomes a set lookup.
        Set<Item> ingredients = new HashSet<>();
        for (RecipeHolder<AlloyingRecipe> holder : ExternalAlloying.all(manager, level.registryAccess())) {
            for (SizedIngredient ingredient : holder.value().ingredients()) {
                for (ItemStack option : Recipes.stacks(ingredient.ingredient())) {
                    ingredients.add(option.getItem());
                }
            }
        }
        alloyIngredientItems = ingredients;
    }

    Optional<AbstractCookingRecipe> cooking(Level level, int lane, ItemStack stack) {
        refresh(level);
        // Count is ignored, so a growing stack of the same item reuses the lane's result. An empty
        // stack caches an empty Optional.
        if (!ItemStack.isSameItemSameComponents(laneKey[lane], stack)) {
            laneKey[lane] = stack.copyWithCount(1);
            laneRecipe[lane] = stack.isEmpty() ? Optional.empty() : cooking(level, stack);
        }
        return laneRecipe[lane];
    }

    Optional<AbstractCookingRecipe> cooking(Level level, ItemStack stack) {
        refresh(level);
        Optional<AbstractCookingRecipe> cached = cookingCache.get(stack);
        if (cached == null) {
            // Clearing at the limit keeps the map at no more than 256 entries.
            if (cookingCache.size() >= COOKING_CACHE_LIMIT) {
                cookingCache.clear();
            }
            // The chosen recipe id for this stack may be null when nothing was chosen.
            cached = find(level, stack, choices.chosen(stack));
            cookingCache.put(stack.copyWithCount(1), cached);
        }
        return cached;
    }

    private static Optional<AbstractCookingRecipe> find(Level level, ItemStack stack, Identifier chosenId) {
        // A chosen id counts only if it is still among the options; a removed or
        // no-longer-matching choice falls back to the default.
        if (chosenId != null) {
            for (RecipeHolder<? extends AbstractCookingRecipe> option : options(level, stack)) {
                if (option.id().identifier().equals(chosenId)) {
                    return Optional.of(option.value());
                }
            }
        }
        return defaultRecipe(level, new SingleRecipeInput(stack.copyWithCount(1)))
                .map(RecipeHolder::value);
    }

    private static Optional<RecipeHolder<? extends AbstractCookingRecipe>> defaultRecipe(Level level, SingleRecipeInput input) {
        Recipes.map(level);
        // Blasting is tried first, so an item with both a blasting and a smelting recipe uses
        // blasting.
        Optional<RecipeHolder<? extends AbstractCookingRecipe>> blasting =
                Recipes.first(level, RecipeType.BLASTING, input).map(holder -> holder);
        // Cooking recipes of other mods, converted to smelting, come last.
        return blasting.isPresent()
                ? blasting
                : Recipes.first(level, RecipeType.SMELTING, input)
                        .<RecipeHolder<? extends AbstractCookingRecipe>>map(holder -> holder)
                        .or(() -> ExternalCooking.find(level, input));
    }

    /**
     * Lists the distinct recipes for a stack: the default first, then every blasting and smelting
     * match. Candidates with an empty result are dropped, as are repeated ids and results that
     * equal an earlier one including count. With no default recipe, the list is empty.
     */
    static List<RecipeHolder<? extends AbstractCookingRecipe>> options(Level level, ItemStack stack) {
        if (stack.isEmpty()) {
            return List.of();
        }
        SingleRecipeInput input = new SingleRecipeInput(stack.copyWithCount(1));
        Optional<RecipeHolder<? extends AbstractCookingRecipe>> first = defaultRecipe(level, input);
        if (first.isEmpty()) {
            return List.of();
        }

        Recipes.map(level);
        List<RecipeHolder<? extends AbstractCookingRecipe>> candidates = new ArrayList<>();
        candidates.add(first.get());
        candidates.addAll(Recipes.matching(level, RecipeType.BLASTING, input));
        candidates.addAll(Recipes.matching(level, RecipeType.SMELTING, input));
        List<RecipeHolder<? extends AbstractCookingRecipe>> options = new ArrayList<>();
        List<ItemStack> results = new ArrayList<>();
        for (RecipeHolder<? extends AbstractCookingRecipe> candidate : candidates) {
            ItemStack result = candidate.value().assemble(input);
            if (!result.isEmpty()
                    && options.stream().noneMatch(option -> option.id().equals(candidate.id()))
                    && results.stream().noneMatch(resultStack -> ItemStack.matches(resultStack, result))) {
                options.add(candidate);
                results.add(result);
            }
        }
        return options;
    }

    Optional<AlloyingRecipe> alloy(Level level, AlloyRecipeInput input) {
        refresh(level);
        boolean same = true;
        // Compares each cached slot with the input ignoring counts, so only a change of item or
        // components triggers a new search.
        for (int slot = 0; slot < alloyKey.length; slot++) {
            same &= ItemStack.isSameItemSameComponents(alloyKey[slot], input.getItem(slot));
        }
        if (!same) {
            // Copies the three input lanes so later changes to the live stacks cannot alter the
            // key.
            alloyKey = new ItemStack[]{input.lane1().copy(), input.lane2().copy(), input.lane3().copy()};
            alloyRecipe = ExternalAlloying.find(input, level);
        }
        return alloyRecipe;
    }

    /**
     * Matches by item only, ignoring components and count, so an item may qualify here yet fail a
     * component-sensitive ingredient.
     */
    boolean isAlloyIngredient(Level level, ItemStack stack) {
        refresh(level);
        return alloyIngredientItems.contains(stack.getItem());
    }

    /**
     * True when some alloy recipe has two different ingredient positions that accept first and
     * second respectively. It scans all alloy recipes on each call without caching.
     */
    static boolean alloyPartners(Level level, ItemStack first, ItemStack second) {
        for (RecipeHolder<AlloyingRecipe> holder : ExternalAlloying.all(Recipes.map(level), level.registryAccess())) {
            List<SizedIngredient> inputs = holder.value().ingredients();
            for (int a = 0; a < inputs.size(); a++) {
                for (int b = 0; b < inputs.size(); b++) {
                    if (a != b
                            && inputs.get(a).ingredient().test(first)
                            && inputs.get(b).ingredient().test(second)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Requires a single-item result. For an input tagged c:raw_materials/iron, a result tagged
     * c:ingots/iron qualifies.
     */
    static boolean isRawToIngot(ItemStack input, ItemStack result) {
        if (result.getCount() != 1) {
            return false;
        }
        return input.typeHolder().tags()
                .filter(tag -> tag.location().getNamespace().equals("c")
                        && tag.location().getPath().startsWith("raw_materials/"))
                .map(tag -> tag.location().getPath().substring("raw_materials/".length()))
                .anyMatch(material -> result.is(DfmTags.Items.common("ingots/" + material)));
    }
}

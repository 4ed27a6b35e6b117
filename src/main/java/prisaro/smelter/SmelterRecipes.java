/*
 * Caches the smelter's recipe lookups and clears every cached result when the level's recipe
 * manager changes to a different instance. Cooking lookups use a per-lane key backed by a bounded
 * shared map, and they try blasting before smelting. An alloy lookup reuses its last result while
 * every lane keeps the same item and components. The class also builds the set of items used in
 * any alloy recipe and offers uncached checks for alloy ingredient pairs and for
 * raw-material-to-ingot results.
 */
package prisaro.smelter;

import prisaro.recipe.AlloyRecipeInput;
import prisaro.recipe.AlloyingRecipe;
import prisaro.recipe.ExternalAlloying;
import prisaro.registry.DfmTags;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenCustomHashMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackLinkedSet;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** Recipe lookups for the smelter, cached until the level's recipe manager changes. */
final class SmelterRecipes {
    /**
     * Once the shared cooking map reaches this many entries, it is emptied entirely rather than
     * trimmed.
     */
    private static final int COOKING_CACHE_LIMIT = 256;

    private RecipeManager cachedManager;
    private final ItemStack[] laneKey;
    private final Optional<AbstractCookingRecipe>[] laneRecipe;
    private ItemStack[] alloyKey;
    private Optional<AlloyingRecipe> alloyRecipe = Optional.empty();
    private Set<Item> alloyIngredientItems = Set.of();
    /**
     * The TYPE_AND_TAG strategy hashes and compares stacks by item and components, ignoring count,
     * so stacks of any size map to the same entry.
     */
    private final Map<ItemStack, Optional<AbstractCookingRecipe>> cookingCache =
            new Object2ObjectOpenCustomHashMap<>(ItemStackLinkedSet.TYPE_AND_TAG);

    @SuppressWarnings("unchecked")
    SmelterRecipes(int lanes) {
        laneKey = new ItemStack[lanes];
        laneRecipe = new Optional[lanes];
        alloyKey = new ItemStack[lanes];
        // Fills the arrays so that every key starts as EMPTY rather than null.
        clear();
    }

    private void clear() {
        Arrays.fill(laneKey, ItemStack.EMPTY);
        Arrays.fill(laneRecipe, Optional.empty());
        Arrays.fill(alloyKey, ItemStack.EMPTY);
        alloyRecipe = Optional.empty();
        cookingCache.clear();
    }

    private void refresh(Level level) {
        RecipeManager manager = level.getRecipeManager();
        // The check is by identity. Only a different RecipeManager instance clears the caches and
        // rebuilds the ingredient set.
        if (manager == cachedManager) {
            return;
        }
        cachedManager = manager;
        clear();
        // Collect the alloy ingredient items once per recipe reload.
        Set<Item> items = new HashSet<>();
        // Records every item that can satisfy any ingredient of any alloy recipe, so
        // isAlloyIngredient becomes a set lookup.
        for (RecipeHolder<AlloyingRecipe> holder : ExternalAlloying.all(manager, level.registryAccess())) {
            for (SizedIngredient sized : holder.value().ingredients()) {
                for (ItemStack option : sized.ingredient().getItems()) {
                    items.add(option.getItem());
                }
            }
        }
        alloyIngredientItems = items;
    }

    /** The lane's cooking recipe, looked up again only when the lane's item changes. */
    Optional<AbstractCookingRecipe> cooking(Level level, int lane, ItemStack stack) {
        refresh(level);
        // The lookup is repeated only when the lane's item or components change, so count changes
        // reuse the cached result. The key is a one-count copy taken from the lane's stack.
        if (!ItemStack.isSameItemSameComponents(laneKey[lane], stack)) {
            laneKey[lane] = stack.copyWithCount(1);
            // An empty lane caches an empty Optional without any recipe search.
            laneRecipe[lane] = stack.isEmpty() ? Optional.empty() : cooking(level, stack);
        }
        return laneRecipe[lane];
    }

    Optional<AbstractCookingRecipe> cooking(Level level, ItemStack stack) {
        refresh(level);
        // A null from the map means the stack was never looked up. A cached empty Optional means
        // no recipe was found, and it is returned without searching again.
        Optional<AbstractCookingRecipe> known = cookingCache.get(stack);
        if (known == null) {
            if (cookingCache.size() >= COOKING_CACHE_LIMIT) {
                cookingCache.clear();
            }
            known = find(level, stack);
            // Stored under a one-count copy, so the key does not depend on the caller's stack.
            cookingCache.put(stack.copyWithCount(1), known);
        }
        return known;
    }

    private static Optional<AbstractCookingRecipe> find(Level level, ItemStack stack) {
        SingleRecipeInput input = new SingleRecipeInput(stack.copyWithCount(1));
        RecipeManager manager = level.getRecipeManager();
        // Blasting is tried first, so an item with both a blasting and a smelting recipe gets the
        // blasting result.
        Optional<AbstractCookingRecipe> blasting = manager.getRecipeFor(RecipeType.BLASTING, input, level)
                .map(h -> (AbstractCookingRecipe) h.value());
        return blasting.isPresent() ? blasting
                : manager.getRecipeFor(RecipeType.SMELTING, input, level)
                        .map(h -> (AbstractCookingRecipe) h.value());
    }

    Optional<AlloyingRecipe> alloy(Level level, AlloyRecipeInput input) {
        refresh(level);
        boolean same = true;
        for (int i = 0; i < alloyKey.length; i++) {
            // The cached alloy recipe is reused only when every lane matches its key in item and
            // components. Counts are ignored.
            same &= ItemStack.isSameItemSameComponents(alloyKey[i], input.getItem(i));
        }
        if (!same) {
            // The copies keep their counts, but only item and components are ever compared.
            alloyKey = new ItemStack[] {input.lane1().copy(), input.lane2().copy(), input.lane3().copy()};
            alloyRecipe = ExternalAlloying.find(input, level);
        }
        return alloyRecipe;
    }

    boolean isAlloyIngredient(Level level, ItemStack stack) {
        refresh(level);
        // The match is by item alone, so any stack of an item named in an alloy ingredient counts,
        // whatever its components.
        return alloyIngredientItems.contains(stack.getItem());
    }

    /** Whether the two stacks match different ingredients of the same alloy recipe. */
    static boolean alloyPartners(Level level, ItemStack a, ItemStack b) {
        // This check is not cached and walks every alloy recipe on each call. It returns true when
        // a and b match two different ingredient positions of the same recipe. Matching only the
        // same position is not enough.
        for (RecipeHolder<AlloyingRecipe> holder
                : ExternalAlloying.all(level.getRecipeManager(), level.registryAccess())) {
            List<SizedIngredient> ingredients = holder.value().ingredients();
            for (int i = 0; i < ingredients.size(); i++) {
                for (int j = 0; j < ingredients.size(); j++) {
                    if (i != j && ingredients.get(i).ingredient().test(a)
                            && ingredients.get(j).ingredient().test(b)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether the result is a single ingot of a material named by one of the input's
     *  c:raw_materials tags. */
    static boolean isRawToIngot(ItemStack input, ItemStack result) {
        // The result must be exactly one item. For example, an input tagged c:raw_materials/iron
        // passes only when that single result is in the tag DfmTags.Items.common builds for
        // ingots/iron.
        if (result.getCount() != 1) {
            return false;
        }
        return input.getTags()
                .filter(t -> t.location().getNamespace().equals("c")
                        && t.location().getPath().startsWith("raw_materials/"))
                .map(t -> t.location().getPath().substring("raw_materials/".length()))
                .anyMatch(material -> result.is(DfmTags.Items.common("ingots/" + material)));
    }
}

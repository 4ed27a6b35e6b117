package prisaro.miner;

import prisaro.recipe.Recipes;
import prisaro.registry.DfmDataMaps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;

/**
 * Recipe-derived matter values: a plain block made by stonecutting, cooking or crafting from
 * matter-valued substrates (or other variants) is worth the cheapest ingredient values spent per
 * output item.
 */
public final class MatterVariants {

    /**
     * Each ingredients entry is one recipe slot's alternatives; count is the number of output
     * items per craft.
     */
    public record Making(List<Item[]> ingredients, Item output, int count) {
    }

    /**
     * Substrate units depend on both the dimension and the upgrade state, so each pair gets its
     * own map.
     */
    private record Key(ResourceKey<Level> dimension, boolean upgrade) {
    }

    /**
     * All maps hang off one snapshot tied to the exact RecipeMap identity.
     */
    private record Cache(RecipeMap recipes, List<Making> makings, Map<Key, Map<Item, Integer>> byDimension) {
    }

    /**
     * Volatile so that a rebuilt Cache is seen as a whole by other threads.
     */
    private static volatile Cache cache;

    private MatterVariants() {
    }

    public static OptionalInt value(RecipeMap recipes, RegistryAccess registries, ResourceKey<Level> dimension,
                                    Item item) {
        return value(recipes, registries, dimension, item, false);
    }

    /**
     * @param upgrade whether to value {@code item} with the efficiency upgrade
     */
    public static OptionalInt value(RecipeMap recipes, RegistryAccess registries, ResourceKey<Level> dimension,
                                    Item item, boolean upgrade) {
        Cache current = cache;
        // Identity, not equality: any new RecipeMap instance discards every derived map.
        if (current == null || current.recipes() != recipes) {
            // computeIfAbsent on the per-key maps may run from several threads, hence the
            // ConcurrentHashMap.
            current = new Cache(recipes, makings(recipes, registries), new ConcurrentHashMap<>());
            cache = current;
        }
        List<Making> makings = current.makings();
        Map<Key, Map<Item, Integer>> maps = current.byDimension();
        // Gate on the non-upgrade map first: items that are no variant here return empty.
        if (!maps.computeIfAbsent(new Key(dimension, false), k -> variants(makings, k)).containsKey(item))
            return OptionalInt.empty();
        Integer units = maps.computeIfAbsent(new Key(dimension, upgrade), k -> variants(makings, k)).get(item);
        return units == null ? OptionalInt.empty() : OptionalInt.of(units);
    }

    private static List<Making> makings(RecipeMap recipes, RegistryAccess registries) {
        List<Making> list = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes.values()) {
            Recipe<?> recipe = holder.value();
            // only stonecutting, cooking and crafting recipes
            if (!(recipe instanceof StonecutterRecipe)
                && !(recipe instanceof AbstractCookingRecipe)
                && !(recipe instanceof CraftingRecipe)) continue;
            ItemStack result = Recipes.result(registries, recipe);
            // Only plain-block outputs are kept; see plainBlock.
            if (result.isEmpty() || !plainBlock(result)) continue;
            List<Item[]> ingredients = new ArrayList<>();
            for (Ingredient ingredient : Recipes.ingredients(recipe))
                if (!ingredient.isEmpty()) ingredients.add(Arrays.stream(Recipes.stacks(ingredient))
                    .map(ItemStack::getItem).toArray(Item[]::new));
            // Recipes without any ingredient are dropped.
            if (!ingredients.isEmpty()) list.add(new Making(List.copyOf(ingredients), result.getItem(),
                result.getCount()));
        }
        return List.copyOf(list);
    }

    /**
     * Block items without a block entity that are neither ores nor carry a data value.
     */
    private static boolean plainBlock(ItemStack stack) {
        // Data-valued items and ores are excluded because they already have their own values.
        return stack.getItem() instanceof BlockItem b
            && !(b.getBlock() instanceof EntityBlock)
            && !MatterValues.isOre(stack) && stack.typeHolder().getData(DfmDataMaps.MATTER_VALUE) == null;
    }

    /**
     * Substrates are the data-valued non-ore items accepted in the key's dimension, at their input units
     * for the key's upgrade state.
     */
    private static Map<Item, Integer> variants(List<Making> makings, Key key) {
        Map<Item, Integer> substrates = new HashMap<>();
        // Rebuilt from the data map each time a key is first computed.
        BuiltInRegistries.ITEM.getDataMap(DfmDataMaps.MATTER_VALUE).forEach((id, tier) -> {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (tier.acceptedIn(key.dimension()) && !MatterValues.isOre(new ItemStack(item)))
                substrates.put(item, MatterValues.matterInputUnits(tier.units(), key.upgrade()));
        });
        return variants(makings, substrates);
    }

    /**
     * Repeatedly values each recipe output whose ingredients are at least half substrates or known
     * variants, at the cheapest ingredient units spent per output item, keeping the lowest value
     * until nothing changes.
     */
    public static Map<Item, Integer> variants(List<Making> makings, Map<Item, Integer> substrates) {
        // Repeats passes until one changes nothing. This ends because an entry is only written
        // when it is positive and strictly lower than before.
        Map<Item, Integer> variants = new HashMap<>();
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Making making : makings) {
                int spent = 0;
                int substrateIngredients = 0;
                for (Item[] slot : making.ingredients()) {
                    int cheapest = Integer.MAX_VALUE;
                    for (Item candidate : slot) {
                        // When an item is both substrate and variant, the substrate value wins.
                        Integer known = substrates.containsKey(candidate)
                            ? substrates.get(candidate) : variants.get(candidate);
                        if (known != null) cheapest = Math.min(cheapest, known);
                    }
                    // A slot with no valued candidate adds nothing, yet still counts toward the
                    // ingredient total.
                    if (cheapest == Integer.MAX_VALUE) continue;
                    spent += cheapest;
                    substrateIngredients++;
                }
                // At least half the slots must be valued: 2 of 4 passes, 1 of 3 does not.
                if (substrateIngredients == 0
                    || substrateIngredients * 2 < making.ingredients().size()) continue;
                // Floor division: 20 units spent for 4 outputs gives 5; 3 units for 4 outputs
                // gives 0 and is skipped.
                int units = spent / making.count();
                if (units <= 0) continue;
                Integer known = variants.get(making.output());
                // Only a strictly cheaper route replaces a known value.
                if (known != null && units >= known) continue;
                variants.put(making.output(), units);
                changed = true;
            }
        }
        return Map.copyOf(variants);
    }
}

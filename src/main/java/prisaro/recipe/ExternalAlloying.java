/*
 * Gathers alloying recipes from two sources: this mod's own alloying type, and recipes of other
 * types converted into AlloyingRecipe. Types listed in DfmConfig.externalAlloyTypes are read
 * generically from their codec-encoded JSON, skipping copies of smelting or blasting recipes,
 * while Forbidden Arcanus types are encoded and handed to ForbiddenArcanusRecipes.alloy. all
 * combines both sources, prunes converted recipes that another recipe dominates, and caches the
 * list per RecipeMap instance; find consults the native recipes first and then that cached list.
 */
package prisaro.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import prisaro.DfmConfig;
import prisaro.PrisaRo;
import prisaro.compat.ForbiddenArcanusRecipes;
import prisaro.registry.DfmRecipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class ExternalAlloying {
    /**
     * Each of these key lists is searched in order, and the first key present with the expected
     * JSON shape wins.
     */
    private static final List<String> INPUT_LISTS = List.of("inputs", "ingredients", "itemInputs");
    private static final List<String> INPUT_KEYS = List.of("input0", "input1", "input2");
    private static final List<String> SINGLE_RESULTS = List.of("output", "result");
    private static final List<String> RESULT_LISTS = List.of("results", "outputs", "itemResults");
    private static final List<String> TIME_KEYS = List.of("time", "processing_ticks", "processingTime", "duration");
    private static final Set<String> NESTED_INGREDIENT = Set.of("ingredient", "base_ingredient", "value");
    /**
     * Compared by identity; a different RecipeMap instance triggers a full rebuild of cached in
     * all.
     */
    private static RecipeMap cachedManager;
    private static List<RecipeHolder<AlloyingRecipe>> cached = List.of();

    private ExternalAlloying() {
    }

    /**
     * Synchronized because the cache pair is shared static state and must be swapped together.
     */
    public static synchronized List<RecipeHolder<AlloyingRecipe>> all(RecipeMap manager, HolderLookup.Provider registries) {
        if (manager != cachedManager) {
            List<RecipeHolder<AlloyingRecipe>> recipes =
                    new ArrayList<>(manager.byType(DfmRecipes.ALLOYING.get()));
            // The native recipes occupy the first own positions, which withoutRedundant relies on
            // to keep them unconditionally.
            int own = recipes.size();
            recipes.addAll(convert(manager, registries));
            cached = List.copyOf(withoutRedundant(recipes, own));
            cachedManager = manager;
        }
        return cached;
    }

    /**
     * Resolves an alloying input. A native recipe of this mod always answers first; otherwise the
     * cached list, including the converted recipes, is matched in order.
     */
    public static Optional<AlloyingRecipe> find(AlloyRecipeInput input, Level level) {
        Optional<AlloyingRecipe> own = Recipes.first(level, DfmRecipes.ALLOYING.get(), input).map(RecipeHolder::value);
        if (own.isPresent()) return own;
        for (RecipeHolder<AlloyingRecipe> holder : all(Recipes.map(level), level.registryAccess())) {
            if (holder.value().matches(input, level)) return Optional.of(holder.value());
        }
        return Optional.empty();
    }

    /**
     * Merges configured and Forbidden Arcanus type ids, drops ids missing from the registry and
     * duplicate types, and keeps first-seen order.
     */
    public static List<RecipeType<?>> convertedTypes() {
        List<RecipeType<?>> out = new ArrayList<>();
        List<Identifier> ids = new ArrayList<>(DfmConfig.externalAlloyTypes());
        ids.addAll(ForbiddenArcanusRecipes.types());
        ids.forEach(id -> BuiltInRegistries.RECIPE_TYPE.getOptional(id).ifPresent(type -> {
            if (!out.contains(type)) out.add(type);
        }));
        return out;
    }

    private static List<RecipeHolder<AlloyingRecipe>> convert(RecipeMap manager, HolderLookup.Provider registries) {
        List<Identifier> types = DfmConfig.externalAlloyTypes();
        RegistryOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
        List<AbstractCookingRecipe> cooking = new ArrayList<>();
        // Smelting and blasting recipes are collected once so that isFurnaceCopy can compare every
        // generically read recipe against them.
        manager.byType(RecipeType.SMELTING).forEach(h -> cooking.add(h.value()));
        manager.byType(RecipeType.BLASTING).forEach(h -> cooking.add(h.value()));
        List<RecipeHolder<AlloyingRecipe>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : manager.values()) {
            Identifier type = BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType());
            if (type == null) continue;
            Optional<AlloyingRecipe> converted;
            // The configured list is tested first, so a type that is both configured and a
            // Forbidden Arcanus alloy type is read generically.
            if (types.contains(type)) {
                converted = read(holder.value(), ops).filter(recipe -> !isFurnaceCopy(recipe, cooking, registries));
            } else if (ForbiddenArcanusRecipes.isAlloyType(type)) {
                converted = encode(holder.value(), ops).flatMap(json -> ForbiddenArcanusRecipes.alloy(json, ops, registries));
            } else {
                continue;
            }
            Identifier original = holder.id().identifier();
            // The new id nests the source id under the mod, so a recipe such as
            // create:mixing/brass becomes PrisaRo.id("external/create/mixing/brass"), and ids
            // cannot clash across namespaces.
            ResourceKey<Recipe<?>> id = ResourceKey.create(Registries.RECIPE,
                    PrisaRo.id("external/" + original.getNamespace() + "/" + original.getPath()));
            converted.ifPresent(recipe -> out.add(new RecipeHolder<>(id, recipe)));
        }
        return out;
    }

    /**
     * Keeps every native recipe and drops each converted recipe that another recipe dominates: the
     * same number of ingredients, each lane the same items in no greater count, and at least the
     * same result and byproduct. Of two recipes that dominate each other, the earlier one stays.
     */
    public static List<RecipeHolder<AlloyingRecipe>> withoutRedundant(List<RecipeHolder<AlloyingRecipe>> recipes, int own) {
        List<List<Set<Item>>> lanes = new ArrayList<>();
        recipes.forEach(holder -> lanes.add(laneItems(holder.value())));
        List<RecipeHolder<AlloyingRecipe>> out = new ArrayList<>(recipes.subList(0, own));
        for (int i = own; i < recipes.size(); i++) {
            AlloyingRecipe recipe = recipes.get(i).value();
            boolean covered = false;
            for (int j = 0; j < recipes.size() && !covered; j++) {
                AlloyingRecipe other = recipes.get(j).value();
                // Recipe i is dropped when another recipe j covers it, unless they cover each
                // other and j comes later. For example, identical converted recipes at positions 3
                // and 5: at i = 3, j = 5 covers it both ways but is later, so 3 stays; at i = 5, j
                // = 3 is earlier, so 5 goes. Native recipes can also cover converted ones.
                covered = j != i
                        && covers(other, lanes.get(j), recipe, lanes.get(i))
                        && (j < i || !covers(recipe, lanes.get(i), other, lanes.get(j)));
            }
            if (!covered) out.add(recipes.get(i));
        }
        return out;
    }

    private static boolean covers(AlloyingRecipe a, List<Set<Item>> aLanes, AlloyingRecipe b, List<Set<Item>> bLanes) {
        // a covers b only with the same lane count, a result of the same item and components in at
        // least b's count, and either both or neither having a byproduct.
        if (a.ingredients().size() != b.ingredients().size() || !atLeast(a.result(), b.result())
                || a.byproduct().isPresent() != b.byproduct().isPresent()) return false;
        // When both have byproducts, a's chance and stack must each be at least b's.
        if (a.byproduct().isPresent() && (a.byproduct().get().chance() < b.byproduct().get().chance()
                || !atLeast(a.byproduct().get().stack(), b.byproduct().get().stack()))) return false;
        // The used flags track which of b's lanes are already paired during the backtracking
        // search.
        return lanesCovered(a, aLanes, b, bLanes, 0, new boolean[b.ingredients().size()]);
    }

    /** Assigns each of `a`'s lanes its own distinct lane of `b` without demanding more. */
    private static boolean lanesCovered(AlloyingRecipe a, List<Set<Item>> aLanes, AlloyingRecipe b,
            List<Set<Item>> bLanes, int lane, boolean[] used) {
        // Backtracking matching over lanes: every lane of a must equal a distinct unused lane of
        // b, with a's count no higher. For example, a = [{copper}x1, {tin}x1] and b = [{tin}x2,
        // {copper}x3] match copper to b's lane 1 and tin to b's lane 0, so this returns true.
        if (lane == aLanes.size()) return true;
        for (int k = 0; k < bLanes.size(); k++) {
            // An empty lane set never matches, so a recipe with an ingredient that resolves to no
            // items never covers another.
            if (!used[k] && !aLanes.get(lane).isEmpty() && aLanes.get(lane).equals(bLanes.get(k))
                    && a.ingredients().get(lane).count() <= b.ingredients().get(k).count()) {
                used[k] = true;
                if (lanesCovered(a, aLanes, b, bLanes, lane + 1, used)) return true;
                // Releases b's lane so later choices for this lane can try it.
                used[k] = false;
            }
        }
        return false;
    }

    private static boolean atLeast(ItemStack a, ItemStack b) {
        // An empty stack in a never counts as at least anything, even another empty stack.
        return !a.isEmpty() && ItemStack.isSameItemSameComponents(a, b) && a.getCount() >= b.getCount();
    }

    private static List<Set<Item>> laneItems(AlloyingRecipe recipe) {
        List<Set<Item>> lanes = new ArrayList<>();
        for (SizedIngredient sized : recipe.ingredients()) {
            Set<Item> items = new LinkedHashSet<>();
            // Empty options are skipped and items are collected into a set, so lane comparison
            // ignores duplicates and option order.
            for (ItemStack option : Recipes.stacks(sized.ingredient())) if (!option.isEmpty()) items.add(option.getItem());
            lanes.add(items);
        }
        return lanes;
    }

    private static boolean isFurnaceCopy(AlloyingRecipe recipe, List<AbstractCookingRecipe> cooking, HolderLookup.Provider registries) {
        // Only single-ingredient, count-one recipes without a byproduct can be furnace copies.
        if (recipe.ingredients().size() != 1 || recipe.ingredients().getFirst().count() != 1 || recipe.byproduct().isPresent()) return false;
        ItemStack[] items = Recipes.stacks(recipe.ingredients().getFirst().ingredient());
        if (items.length == 0) return false;
        for (AbstractCookingRecipe furnace : cooking) {
            // Only the first listed input stack is tested, and results are compared by item alone,
            // ignoring count and components.
            if (furnace.input().test(items[0])
                    && ItemStack.isSameItem(furnace.assemble(new SingleRecipeInput(items[0])), recipe.result())) return true;
        }
        return false;
    }

    public static Optional<JsonObject> encode(Recipe<?> recipe, RegistryOps<JsonElement> ops) {
        try {
            @SuppressWarnings("unchecked")
            MapCodec<Recipe<?>> codec = (MapCodec<Recipe<?>>) (MapCodec<?>) recipe.getSerializer().codec();
            return codec.codec()
                    .encodeStart(ops, recipe).result()
                    .filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject);
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Reads any recipe whose encoded form carries item inputs - a list under an inputs,
     * ingredients or itemInputs key, or discrete input0/1/2 keys - an output or result (or a list
     * of results, the second of which becomes a certain byproduct), and an optional processing time.
     */
    static Optional<AlloyingRecipe> read(Recipe<?> recipe, RegistryOps<JsonElement> ops) {
        Optional<JsonObject> encoded = encode(recipe, ops);
        // Recipes that need fluids, or that cannot be encoded, are never converted.
        if (encoded.isEmpty() || usesFluid(encoded.get())) return Optional.empty();
        JsonObject json = encoded.get();
        List<SizedIngredient> ingredients = ingredients(json, ops);
        List<ItemStack> results = results(json, ops);
        // Recipes with more ingredient lanes than AlloyRecipeInput.LANES, or with no readable
        // ingredients or results, are rejected.
        if (ingredients.isEmpty() || ingredients.size() > AlloyRecipeInput.LANES || results.isEmpty()) return Optional.empty();
        Optional<AlloyingRecipe.Byproduct> byproduct = results.size() > 1
                ? Optional.of(new AlloyingRecipe.Byproduct(results.get(1), 1)) : Optional.empty();
        float experience = json.has("experience") && json.get("experience").isJsonPrimitive()
                ? json.get("experience").getAsFloat() : 0;
        int ticks = AlloyingRecipe.DEFAULT_PROCESSING_TICKS;
        for (String key : TIME_KEYS) {
            // Non-positive times are skipped, so {"time": 0, "duration": 200} yields 200 ticks;
            // with no positive time the default stays.
            if (json.has(key) && json.get(key).isJsonPrimitive() && json.get(key).getAsInt() > 0) {
                ticks = json.get(key).getAsInt();
                break;
            }
        }
        return Optional.of(new AlloyingRecipe(ingredients, results.getFirst(), byproduct, ticks, Math.max(0, experience)));
    }

    /** Fluid ingredients and results are beyond an item-only bridge, however they are spelled. */
    private static boolean usesFluid(JsonObject json) {
        // Any key containing "fluid" in any letter case counts. Only a non-empty array, or an
        // object with a positive numeric amount (or count when amount is absent), marks the recipe
        // as fluid-based; an empty "fluidIngredients" list does not.
        for (var entry : json.entrySet()) {
            if (!entry.getKey().toLowerCase(Locale.ROOT).contains("fluid")) continue;
            JsonElement value = entry.getValue();
            if (value.isJsonArray() && !value.getAsJsonArray().isEmpty()) return true;
            if (value.isJsonObject()) {
                JsonObject fluid = value.getAsJsonObject();
                JsonElement amount = fluid.has("amount") ? fluid.get("amount") : fluid.get("count");
                if (amount != null && amount.isJsonPrimitive() && amount.getAsJsonPrimitive().isNumber()
                        && amount.getAsInt() > 0) return true;
            }
        }
        return false;
    }

    private static List<SizedIngredient> ingredients(JsonObject json, RegistryOps<JsonElement> ops) {
        List<JsonElement> entries = new ArrayList<>();
        // The first list key holding an array wins; the discrete input0 to input2 keys are read
        // only when that yields no entries.
        for (String key : INPUT_LISTS) if (json.has(key) && json.get(key).isJsonArray()) {
            json.getAsJsonArray(key).forEach(entries::add);
            break;
        }
        if (entries.isEmpty()) for (String key : INPUT_KEYS) if (json.has(key)) entries.add(json.get(key));
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, Ingredient> parsed = new LinkedHashMap<>();
        for (JsonElement entry : entries) {
            int count = 1;
            JsonElement ingredientJson = entry;
            if (entry instanceof JsonObject object) {
                // A deep copy is edited so removing count leaves the encoded recipe JSON
                // untouched.
                JsonObject copy = object.deepCopy();
                if (copy.has("count") && copy.get("count").isJsonPrimitive()) {
                    // Counts below 1 are raised to 1.
                    count = Math.max(1, copy.remove("count").getAsInt());
                }
                ingredientJson = copy;
                for (String nested : NESTED_INGREDIENT) if (copy.has(nested)) {
                    ingredientJson = copy.get(nested);
                    break;
                }
            }
            Optional<Ingredient> ingredient = Ingredient.CODEC.parse(ops, ingredientJson).result();
            // One unparseable ingredient rejects the whole recipe, because read treats an empty
            // list as failure.
            if (ingredient.isEmpty()) return List.of();
            // Entries with identical ingredient JSON are merged and their counts summed in
            // first-seen order; two separate {"item": "x"} entries become one SizedIngredient of
            // count 2.
            String key = ingredientJson.toString();
            parsed.putIfAbsent(key, ingredient.get());
            counts.merge(key, count, Integer::sum);
        }
        List<SizedIngredient> out = new ArrayList<>();
        counts.forEach((key, count) -> out.add(new SizedIngredient(parsed.get(key), count)));
        return out;
    }

    private static List<ItemStack> results(JsonObject json, RegistryOps<JsonElement> ops) {
        List<JsonElement> entries = new ArrayList<>();
        // A single output or result object is preferred; result lists are read only when neither
        // is present.
        for (String key : SINGLE_RESULTS) if (json.has(key) && json.get(key).isJsonObject()) {
            entries.add(json.get(key));
            break;
        }
        if (entries.isEmpty()) for (String key : RESULT_LISTS) if (json.has(key) && json.get(key).isJsonArray()) {
            json.getAsJsonArray(key).forEach(entries::add);
            break;
        }
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement entry : entries) {
            Optional<ItemStack> stack = ItemStack.CODEC.parse(ops, entry).result();
            // Any result that fails to parse or is an empty stack discards all results, which
            // makes read reject the recipe.
            if (stack.isEmpty() || stack.get().isEmpty()) return List.of();
            out.add(stack.get());
        }
        return out;
    }
}

/*
 * Exposes recipes of the cooking types that ForbiddenArcanusRecipes recognises as vanilla
 * SmeltingRecipe holders, so furnace-style lookups can treat them like ordinary smelting. all()
 * converts the whole RecipeMap once and reuses the result until it is handed a different map
 * object. find() scans that converted list. convert() round-trips each candidate recipe through
 * JSON: ExternalAlloying.encode writes it, and ForbiddenArcanusRecipes.cooking reads it back as
 * input, result, experience and ticks.
 */
package prisaro.recipe;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import prisaro.PrisaRo;
import prisaro.compat.ForbiddenArcanusRecipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;

public final class ExternalCooking {
    /**
     * This is the map that cached was built from. It is compared by reference, so any different
     * RecipeMap object triggers a full rebuild, even one with equal contents.
     */
    private static RecipeMap cachedManager;

    private static List<RecipeHolder<SmeltingRecipe>> cached = List.of();

    private ExternalCooking() {
    }

    /**
     * Synchronized so that two threads cannot rebuild at once or see cached and cachedManager out
     * of step with each other.
     */
    public static synchronized List<RecipeHolder<SmeltingRecipe>> all(RecipeMap manager, HolderLookup.Provider registries) {
        if (manager != cachedManager) {
            // The copy is unmodifiable, because every caller receives this same shared list.
            cached = List.copyOf(convert(manager, registries));
            cachedManager = manager;
        }
        return cached;
    }

    public static Optional<RecipeHolder<SmeltingRecipe>> find(Level level, SingleRecipeInput input) {
        // Returns the first match in converted order, which follows the iteration order of
        // manager.values().
        for (RecipeHolder<SmeltingRecipe> holder : all(Recipes.map(level), level.registryAccess())) {
            if (holder.value().matches(input, level)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }

    private static List<RecipeHolder<SmeltingRecipe>> convert(RecipeMap manager, HolderLookup.Provider registries) {
        RegistryOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
        List<RecipeHolder<SmeltingRecipe>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : manager.values()) {
            Identifier type = BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType());
            // The key is null when the recipe's type is not in the registry. Such recipes, and any
            // type that isCookingType rejects, are skipped.
            if (type == null || !ForbiddenArcanusRecipes.isCookingType(type)) {
                continue;
            }
            // If either the encode or the decode step yields empty, the recipe is left out quietly
            // instead of failing the whole conversion.
            Optional<ForbiddenArcanusRecipes.Cooking> cooking = ExternalAlloying.encode(holder.value(), ops)
                    .flatMap(json -> ForbiddenArcanusRecipes.cooking(json, ops, registries));
            if (cooking.isEmpty()) {
                continue;
            }
            ForbiddenArcanusRecipes.Cooking c = cooking.get();
            Identifier original = holder.id().identifier();
            // The original namespace and path are folded into one new path. For example,
            // foo:bar/baz becomes external/foo/bar/baz under PrisaRo.id, so same-named recipes
            // from different namespaces stay distinct.
            ResourceKey<Recipe<?>> id = ResourceKey.create(Registries.RECIPE, PrisaRo.id(
                    "external/" + original.getNamespace() + "/" + original.getPath()));
            // fromNonEmptyStack requires that the decoded result is not empty.
            SmeltingRecipe recipe = new SmeltingRecipe(new Recipe.CommonInfo(false),
                    new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""), c.input(),
                    ItemStackTemplate.fromNonEmptyStack(c.result()), c.experience(), c.ticks());
            out.add(new RecipeHolder<>(id, recipe));
        }
        return out;
    }
}

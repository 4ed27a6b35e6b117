/*
 * Central access point for recipe lookups on either logical side, plus helpers that pull results
 * and ingredients out of recipes of any kind. map() chooses the recipe source. It uses the
 * server's live RecipeManager when running server-side, and otherwise uses the map last passed to
 * setClientRecipes. Every lookup method routes through that choice. result(), ingredients() and
 * grid() switch on the project's own recipe classes first, then fall back to vanilla displays or
 * placement info.
 */
package prisaro.recipe;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class Recipes {
    /**
     * Volatile so that a map set on one thread is seen by readers on another. It starts as EMPTY,
     * so client lookups made before any set find nothing instead of hitting null.
     */
    private static volatile RecipeMap clientRecipes = RecipeMap.EMPTY;

    private Recipes() {
    }

    public static void setClientRecipes(RecipeMap recipes) {
        clientRecipes = recipes;
    }

    /**
     * A client level, or a level with no server, falls back to clientRecipes.
     */
    public static RecipeMap map(Level level) {
        MinecraftServer server = level.getServer();
        if (!level.isClientSide() && server != null) {
            return server.getRecipeManager().recipeMap();
        }
        return clientRecipes;
    }

    public static <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(Level level, RecipeType<T> type) {
        return map(level).byType(type);
    }

    public static <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> matching(Level level, RecipeType<T> type, I input) {
        return map(level).getRecipesFor(type, input, level).toList();
    }

    public static <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> first(Level level, RecipeType<T> type, I input) {
        MinecraftServer server = level.getServer();
        // Server-side lookups use the recipe manager's own getRecipeFor. The client path takes the
        // first entry from the map's stream instead.
        if (!level.isClientSide() && server != null) {
            return server.getRecipeManager().getRecipeFor(type, input, level);
        }
        return map(level).getRecipesFor(type, input, level).findFirst();
    }

    public static Optional<RecipeHolder<?>> byKey(Level level, ResourceKey<Recipe<?>> key) {
        // byKey can return null for an unknown key, so it is wrapped.
        return Optional.ofNullable(map(level).byKey(key));
    }

    public static Collection<RecipeHolder<?>> all(Level level) {
        return map(level).values();
    }

    public static ItemStack[] stacks(Ingredient ingredient) {
        // Each item holder in the ingredient becomes a stack with a count of one.
        return ingredient.items().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    /**
     * The project's own recipe types return their stored output directly. Every other recipe is
     * resolved through its displays.
     */
    public static ItemStack result(RegistryAccess registries, Recipe<?> recipe) {
        switch (recipe) {
            case CrushingRecipe c -> {
                return c.result().copy();
            }
            case OreCrushingRecipe o -> {
                // The count comes from yield(false) and replaces the product's own count.
                return o.product().copyWithCount(o.yield(false));
            }
            case AlloyingRecipe a -> {
                return a.result().copy();
            }
            case TankContainerRecipe t -> {
                // No copy is made here because result() already creates a fresh stack from the
                // template.
                return t.result();
            }
            default -> {
                // The context carries only the registries and is validated against
                // SlotDisplayContext.CONTEXT. The first display that resolves to a non-empty stack
                // wins, and EMPTY is returned when none does.
                ContextMap context = ContextMap.builder().set(SlotDisplayContext.REGISTRIES, registries)
                        .buildAndValidate(SlotDisplayContext.CONTEXT);
                for (RecipeDisplay display : recipe.display()) {
                    ItemStack result = display.result().resolveForFirstStack(context);
                    if (!result.isEmpty()) {
                        return result;
                    }
                }
                return ItemStack.EMPTY;
            }
        }
    }

    public static List<Ingredient> ingredients(Recipe<?> recipe) {
        return switch (recipe) {
            case CrushingRecipe c -> List.of(c.ingredient());
            case OreCrushingRecipe o -> List.of(o.ingredient());
            case AlloyingRecipe a -> a.ingredients().stream().map(SizedIngredient::ingredient).toList();
            case TankContainerRecipe t -> List.of(t.ingredient());
            // Empty grid slots are dropped. For example, a 3x3 shape with two filled slots yields
            // two ingredients.
            case ShapedRecipe s -> s.getIngredients().stream().flatMap(Optional::stream).toList();
            case SingleItemRecipe s -> List.of(s.input());
            // For recipes that report PlacementInfo.NOT_PLACEABLE, this fallback may yield
            // nothing, which is why such types have their own cases above.
            default -> recipe.placementInfo().ingredients();
        };
    }

    /**
     * Shaped recipes keep their empty slots as Optional.empty, which preserves grid positions.
     * Every other recipe gets a gap-free list with each ingredient present.
     */
    public static List<Optional<Ingredient>> grid(Recipe<?> recipe) {
        if (recipe instanceof ShapedRecipe shaped) {
            return shaped.getIngredients();
        }
        return ingredients(recipe).stream().<Optional<Ingredient>>map(Optional::of).toList();
    }
}

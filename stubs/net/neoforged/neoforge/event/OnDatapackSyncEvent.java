// Stand-in for NeoForge's net.neoforged.neoforge.event.OnDatapackSyncEvent (host API), written from the mod's callers.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.Event;

/** Posted when data is sent to clients; the recipe types named here are the ones the clients receive. */
public class OnDatapackSyncEvent extends Event {
    private final Set<RecipeType<?>> recipeTypes = new LinkedHashSet<>();

    public void sendRecipes(RecipeType<?>... types) {
        recipeTypes.addAll(List.of(types));
    }

    public Set<RecipeType<?>> getRecipeTypes() {
        return Collections.unmodifiableSet(recipeTypes);
    }
}

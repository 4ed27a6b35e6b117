// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RecipesReceivedEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.item.crafting.RecipeMap;
import net.neoforged.bus.api.Event;

/** Fired on the game bus when the client receives the server's recipes. */
public class RecipesReceivedEvent extends Event {
    private final RecipeMap recipeMap;

    public RecipesReceivedEvent(RecipeMap recipeMap) {
        this.recipeMap = recipeMap;
    }

    public RecipeMap getRecipeMap() {
        return recipeMap;
    }
}

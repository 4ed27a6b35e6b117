// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.common.base.PolymorphNetwork (integration API), written from the mod's callers.
package com.illusivesoulworks.polymorph.api.common.base;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Polymorph's packets; a recipes list sent to a player is kept in order, as the client would receive it. */
public final class PolymorphNetwork {
    private final List<RecipesList> sent = new ArrayList<>();

    public void sendRecipesListS2C(ServerPlayer player, SortedSet<IRecipePair> recipes, Identifier selected) {
        sent.add(new RecipesList(player, new TreeSet<>(recipes), selected));
    }

    public List<RecipesList> getSent() {
        return List.copyOf(sent);
    }

    /** One recipes-list packet: the player, the recipes to pick from, and the selected recipe (or null). */
    public record RecipesList(ServerPlayer player, SortedSet<IRecipePair> recipes, Identifier selected) {
    }
}

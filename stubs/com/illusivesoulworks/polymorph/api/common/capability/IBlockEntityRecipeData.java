// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData (integration API), written from the mod's callers.
package com.illusivesoulworks.polymorph.api.common.capability;

import com.illusivesoulworks.polymorph.api.common.base.IRecipePair;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The recipe choices of one block entity, as Polymorph ticks, saves and syncs them to the players watching it. */
public interface IBlockEntityRecipeData {
    void tick();

    boolean isEmpty();

    <I extends RecipeInput, T extends Recipe<I>> RecipeHolder<T> getRecipe(
            RecipeType<T> type, I input, Level level, List<RecipeHolder<T>> recipesList);

    void selectRecipe(RecipeHolder<?> recipe);

    RecipeHolder<?> getSelectedRecipe();

    void setSelectedRecipe(RecipeHolder<?> recipe);

    SortedSet<IRecipePair> getRecipesList();

    void setRecipesList(SortedSet<IRecipePair> recipes);

    Collection<ServerPlayer> getListeners();

    void addListener(ServerPlayer player);

    void removeListener(ServerPlayer player);

    void clearListeners();

    void sendRecipesListToListeners();

    BlockEntity getOwner();

    CompoundTag writeNBT(HolderLookup.Provider registries);

    void readNBT(HolderLookup.Provider registries, CompoundTag tag);
}

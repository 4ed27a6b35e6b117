/*
 * Adapts a machine block entity that implements RecipeChoices.Host to Polymorph's per-block-entity
 * recipe data. Each read (isEmpty, getRecipesList, getSelectedRecipe) and each tick with listeners
 * first calls refresh, which rebuilds the pair set, option list and selected holder from the
 * host's current offer. Nothing here outlives that cache. Selections are passed to
 * host.chooseRecipe, and the state last sent to players is kept in sentOptions and sentSelected so
 * tick resends only on change. NBT holds nothing and the list setter is ignored.
 */
package prisaro.compat.polymorph;

import com.illusivesoulworks.polymorph.api.PolymorphApi;
import com.illusivesoulworks.polymorph.api.common.base.IRecipePair;
import com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData;

import prisaro.recipe.RecipeChoices;
import prisaro.recipe.Recipes;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Polymorph recipe data for a DFM machine. Selections live on the block
 * entities themselves ({@link RecipeChoices.Host}), so this only translates
 * between Polymorph's network format and {@link RecipeChoices.Offer}.
 */
final class MachineRecipeData implements IBlockEntityRecipeData {

    /**
     * owner and host are the same object, held under both types.
     */
    private final BlockEntity owner;
    private final RecipeChoices.Host host;

    /**
     * Keyed by UUID, so adding the same player twice keeps one entry.
     */
    private final Map<UUID, ServerPlayer> listeners = new HashMap<>();

    /**
     * These three fields are always replaced together by refresh.
     */
    private SortedSet<IRecipePair> recipes = new TreeSet<>();
    private List<RecipeChoices.Option> options = List.of();
    @Nullable
    private RecipeHolder<?> selected;
    // snapshot last sent to clients, so ticking only resends on actual change
    @Nullable
    private List<RecipeChoices.Option> sentOptions;
    @Nullable
    private Identifier sentSelected;

    private MachineRecipeData(BlockEntity owner, RecipeChoices.Host host) {
        this.owner = owner;
        this.host = host;
    }

    @Nullable
    static IBlockEntityRecipeData create(BlockEntity blockEntity) {
        // Returns null for block entities that are not hosts, leaving them without recipe data.
        return blockEntity instanceof RecipeChoices.Host host ? new MachineRecipeData(blockEntity, host) : null;
    }

    /** Rebuild the recipe list from the host's current offer. */
    private void refresh() {
        Level level = owner.getLevel();
        SortedSet<IRecipePair> list = new TreeSet<>();
        List<RecipeChoices.Option> current = List.of();
        RecipeHolder<?> chosen = null;

        // Without a level the offer is treated as absent, so the list empties and the selection
        // becomes null.
        Optional<RecipeChoices.Offer> offer = level == null ? Optional.empty() : host.recipeOffer();
        if (offer.isPresent()) {
            current = offer.get().options();
            for (int i = 0; i < current.size(); i++) {
                // The index becomes the Pair order, so the TreeSet keeps the offer's order and two
                // options are never merged as long as their indexes differ.
                list.add(new Pair(i, current.get(i).id(), current.get(i).result()));
            }
            // The host's chosen id is looked up as a recipe; if no recipe has that key, selected
            // stays null.
            chosen = Recipes.byKey(level, ResourceKey.create(Registries.RECIPE, offer.get().selected(host.recipeChoices()))).orElse(null);
        }

        recipes = list;
        options = current;
        selected = chosen;
    }

    @Nullable
    private Identifier selectedId() {
        return selected == null ? null : selected.id().identifier();
    }

    @Override
    public void tick() {
        // With no listeners nothing is refreshed or sent, and the last snapshot is kept for the
        // next comparison.
        if (listeners.isEmpty()) {
            return;
        }
        refresh();
        // The choice may have changed without anyone calling selectRecipe,
        // so resend whenever the list or selection differs from the last one sent.
        if (sentOptions == null || !sameOptions(sentOptions, options)
                || !Objects.equals(sentSelected, selectedId())) {
            sendRecipesListToListeners();
        }
    }

    /**
     * Compares position by position on id and on ItemStack.matches, so the same options in a new
     * order count as a change.
     */
    private static boolean sameOptions(List<RecipeChoices.Option> a, List<RecipeChoices.Option> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).id().equals(b.get(i).id()) || !ItemStack.matches(a.get(i).result(), b.get(i).result())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Refreshes first so emptiness reflects the host's offer at this moment.
        refresh();
        return recipes.isEmpty();
    }

    @Override
    public <I extends RecipeInput, T extends Recipe<I>> @Nullable RecipeHolder<T> getRecipe(
            RecipeType<T> type, I input, Level level, List<RecipeHolder<T>> recipesList) {
        // Prefer the first given recipe, else the first one matching the input.
        if (!recipesList.isEmpty()) {
            return recipesList.getFirst();
        }
        // An empty input returns null without scanning recipes.
        if (input.isEmpty()) {
            return null;
        }
        // Fallback scan: the first recipe of the type, in Recipes.byType order, that matches the
        // input.
        for (RecipeHolder<T> holder : Recipes.byType(level, type)) {
            if (holder.value().matches(input, level)) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public void selectRecipe(@Nullable RecipeHolder<?> recipe) {
        // Null or a choice the host rejects changes nothing and sends nothing.
        if (recipe != null && host.chooseRecipe(recipe.id().identifier())) {
            refresh();
            // echo back so every viewer agrees on the result
            sendRecipesListToListeners();
        }
    }

    @Override
    public @Nullable RecipeHolder<?> getSelectedRecipe() {
        refresh();
        return selected;
    }

    @Override
    public void setSelectedRecipe(RecipeHolder<?> recipe) {
        // Same path as selectRecipe, so the host stays the only store of the choice.
        selectRecipe(recipe);
    }

    @Override
    public SortedSet<IRecipePair> getRecipesList() {
        refresh();
        return recipes;
    }

    @Override
    public void setRecipesList(SortedSet<IRecipePair> list) {
        // Ignored: the list is always rebuilt from the host.
    }

    @Override
    public Collection<ServerPlayer> getListeners() {
        // A read-only view of the live map, so later adds and removes show through it.
        return Collections.unmodifiableCollection(listeners.values());
    }

    @Override
    public void addListener(ServerPlayer player) {
        listeners.put(player.getUUID(), player);
    }

    @Override
    public void removeListener(ServerPlayer player) {
        listeners.remove(player.getUUID());
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void sendRecipesListToListeners() {
        // The snapshot is taken before sending so tick compares against it; refresh replaces the
        // options list rather than changing it, so keeping the reference is enough.
        sentOptions = options;
        sentSelected = selectedId();
        for (ServerPlayer player : listeners.values()) {
            // Every listener receives the same list and selected id.
            PolymorphApi.getInstance().getNetwork().sendRecipesListS2C(player, recipes, sentSelected);
        }
    }

    @Override
    public BlockEntity getOwner() {
        return owner;
    }

    @Override
    public CompoundTag writeNBT(HolderLookup.Provider registries) {
        // Nothing to persist: choices are stored on the block entity.
        return new CompoundTag();
    }

    @Override
    public void readNBT(HolderLookup.Provider registries, CompoundTag tag) {
    }

    /** A {@link RecipeChoices.Option} seen through Polymorph's lens. */
    private record Pair(int order, Identifier id, net.minecraft.world.item.ItemStack output) implements IRecipePair {

        @Override
        public net.minecraft.world.item.ItemStack getOutput() {
            return output;
        }

        @Override
        public Identifier getResourceLocation() {
            return id;
        }

        @Override
        public int compareTo(IRecipePair other) {
            // Keep the offer's order.
            return other instanceof Pair pair ? Integer.compare(order, pair.order) : id.compareTo(other.getResourceLocation());
        }
    }
}

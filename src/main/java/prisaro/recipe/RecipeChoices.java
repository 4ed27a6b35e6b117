package prisaro.recipe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The player's persistent recipe pick per input item. No choice means the
 * first offered option.
 */
public final class RecipeChoices {
    /**
     * Master switch: while off, {@link #chosen(ItemStack)} reports no choice.
     */
    private static volatile boolean enabled;

    /**
     * A LinkedHashMap keeps picks in first-chosen order for saving; choosing again for the same
     * item keeps its place. Picks are keyed by Item, so every stack of one item shares a single
     * pick.
     */
    private final Map<Item, Identifier> chosen = new LinkedHashMap<>();
    /** Bumped on every change. */
    private int version;

    public static void enable() {
        enabled = true;
    }

    public static boolean enabled() {
        return enabled;
    }

    /**
     * Null when switched off, when the input is empty, or when the item has no pick. A returned id
     * may no longer be offered; Offer.selected handles that.
     */
    public Identifier chosen(ItemStack input) {
        return enabled && !input.isEmpty() ? chosen.get(input.getItem()) : null;
    }

    public void choose(ItemStack input, Identifier recipe) {
        // put returns the previous id, so the version bumps only when the stored pick actually
        // changes. Empty inputs are ignored; recipe must not be null.
        if (!input.isEmpty() && !recipe.equals(chosen.put(input.getItem(), recipe))) version++;
    }

    public int version() {
        return version;
    }

    /** A candidate recipe id and its result. */
    public record Option(Identifier id, ItemStack result) {}

    /**
     * The recipe choice currently open in a station: the input and its
     * candidate recipes.
     */
    public record Offer(ItemStack input, List<Option> options) {
        /** The pick that is actually live: a stale id falls back to the first. */
        public Identifier selected(RecipeChoices choices) {
            Identifier id = choices.chosen(input);
            // options must not be empty, or getFirst throws.
            return id != null && options.stream().anyMatch(o -> o.id().equals(id))
                ? id : options.getFirst().id();
        }
    }

    /**
     * How a station publishes its open offer and takes a pick.
     */
    public interface Host {
        RecipeChoices recipeChoices();

        Optional<Offer> recipeOffer();

        /** Record the pick; false when no offer is open or the recipe is not among its options. */
        default boolean chooseRecipe(Identifier recipe) {
            Optional<Offer> offer = recipeOffer();
            // Only ids among the open offer's options are ever stored.
            if (offer.isEmpty() || offer.get().options().stream().noneMatch(o -> o.id().equals(recipe))) return false;
            recipeChoices().choose(offer.get().input(), recipe);
            recipeChoicesChanged();
            return true;
        }

        /** Called after a pick is recorded. */
        void recipeChoicesChanged();
    }

    public void save(CompoundTag tag) {
        // With no picks the key is left out entirely; load reads a missing list as empty.
        if (chosen.isEmpty()) return;
        ListTag list = new ListTag();
        chosen.forEach((item, recipe) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("item", BuiltInRegistries.ITEM.getKey(item).toString());
            entry.putString("recipe", recipe.toString());
            list.add(entry);
        });
        tag.put("recipe_choices", list);
    }

    public void load(CompoundTag tag) {
        // Clearing first makes a load replace the picks rather than merge them.
        chosen.clear();
        ListTag list = tag.getListOrEmpty("recipe_choices");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            Identifier item = Identifier.tryParse(entry.getStringOr("item", ""));
            Identifier recipe = Identifier.tryParse(entry.getStringOr("recipe", ""));
            // An unregistered id resolves to the registry default, air, so unparseable and unknown
            // items are both dropped.
            Item resolved = item == null ? Items.AIR : BuiltInRegistries.ITEM.getValue(item);
            if (resolved != Items.AIR && recipe != null) chosen.put(resolved, recipe);
        }
        // Bumped even when nothing loaded, so anything keyed on the version refreshes.
        version++;
    }
}

/*
 * Decides what the crusher turns one input into, and lists the alternatives and recipe-viewer
 * entries. The default resolve tries these in order: a crushing recipe, an ore-crushing recipe
 * with a product, a raw material or gem reached through the input's c:ores/ tag, a profile
 * override, and then a dust reached through ingot, raw material or gem tags. options collects each
 * distinct recipe result so a caller can pick one by id. The id-taking resolve falls back to the
 * default order when that id is not offered. displays runs the default order over candidate items
 * and groups inputs by outcome.
 */
package prisaro.crusher;

import prisaro.recipe.CanonicalItems;
import prisaro.recipe.CrushingRecipe;
import prisaro.recipe.OreCrushingRecipe;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmRecipes;
import prisaro.registry.DfmTags;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public final class CrusherProcessing {
	/**
	 * These are c tag path prefixes whose items can be ground into the matching dust. They are
	 * also used to pick display candidates.
	 */
	private static final List<String> DUST_SOURCES = List.of("ingots/", "raw_materials/", "gems/");
	private static final Map<Item, Item> PROFILE_OVERRIDES = new ConcurrentHashMap<>();

	private CrusherProcessing() {
	}

	/**
	 * Replaces all overrides with the given map. The map is consulted only after recipes and
	 * c:ores/ tags give nothing. ConcurrentHashMap rejects null keys and values.
	 */
	public static void setProfileOverrides(Map<Item, Item> overrides) {
		PROFILE_OVERRIDES.clear();
		PROFILE_OVERRIDES.putAll(overrides);
	}

	/**
	 * ore is true for ore-crushing, ore-family and override results, and false for plain crushing
	 * and dust results.
	 */
	public record Resolution(ItemStack result, boolean ore) {
	}

	public static Optional<Resolution> resolve(Level level, ItemStack input, boolean efficiencyUpgrade,
			Identifier chosen) {
		if (chosen != null) {
			for (Option option : options(level, input, efficiencyUpgrade)) {
				if (option.id().equals(chosen)) {
					return Optional.of(option.resolution());
				}
			}
		}

		// Reached when chosen is null or is not among the options for this input.
		return resolve(level, input, efficiencyUpgrade);
	}

	public record Option(Identifier id, Resolution resolution) {
	}

	public static java.util.List<Option> options(Level level, ItemStack input, boolean efficiencyUpgrade) {
		if (input.isEmpty() || input.is(DfmItems.EFFICIENCY_UPGRADE.get())) {
			return java.util.List.of();
		}

		// Matching uses a count of one, so stack size never changes which recipes apply.
		SingleRecipeInput recipeInput = new SingleRecipeInput(input.copyWithCount(1));
		java.util.List<Option> options = new java.util.ArrayList<>();
		Optional<RecipeHolder<CrushingRecipe>> crushing = Recipes.first(level, DfmRecipes.CRUSHING.get(), recipeInput);
		Optional<RecipeHolder<OreCrushingRecipe>> ore = Recipes.first(level, DfmRecipes.ORE_CRUSHING.get(),
				recipeInput);

		// Tag-based fallbacks are never listed, so with no recipe result there is nothing to
		// offer.
		if (crushing.isEmpty() && (ore.isEmpty() || ore.get().value().product().isEmpty())) {
			return java.util.List.of();
		}

		// The first crushing match is added before the full scan so it sits at index 0. Its repeat
		// in the scan is dropped by the id check.
		crushing.ifPresent(h -> addOption(options, h.id().identifier(),
				new Resolution(h.value().result().copy(), false)));
		for (RecipeHolder<CrushingRecipe> h : Recipes.matching(level, DfmRecipes.CRUSHING.get(), recipeInput)) {
			addOption(options, h.id().identifier(), new Resolution(h.value().result().copy(), false));
		}

		ore.ifPresent(h -> addOre(options, h, efficiencyUpgrade));
		for (RecipeHolder<OreCrushingRecipe> h : Recipes.matching(level, DfmRecipes.ORE_CRUSHING.get(), recipeInput)) {
			addOre(options, h, efficiencyUpgrade);
		}

		return options;
	}

	private static void addOre(java.util.List<Option> options, RecipeHolder<OreCrushingRecipe> holder,
			boolean efficiencyUpgrade) {
		ItemStack product = holder.value().product();

		if (!product.isEmpty()) {
			addOption(options, holder.id().identifier(), new Resolution(
					product.copyWithCount(holder.value().yield(efficiencyUpgrade)), true));
		}
	}

	private static void addOption(java.util.List<Option> options, Identifier id, Resolution resolution) {
		// A candidate is skipped if its id is already taken, or if its result equals a known one
		// in item, count and components. If two recipes both give two of the same dust, only the
		// first is kept.
		for (Option known : options) {
			if (known.id().equals(id)
					|| ItemStack.matches(known.resolution().result(), resolution.result())) {
				return;
			}
		}

		options.add(new Option(id, resolution));
	}

	public static Optional<Resolution> resolve(Level level, ItemStack input, boolean efficiencyUpgrade) {
		if (input.isEmpty() || input.is(DfmItems.EFFICIENCY_UPGRADE.get())) {
			return Optional.empty();
		}

		SingleRecipeInput recipeInput = new SingleRecipeInput(input.copyWithCount(1));
		Optional<CrushingRecipe> crushing = Recipes
				.first(level, DfmRecipes.CRUSHING.get(), recipeInput).map(h -> h.value());

		if (crushing.isPresent()) {
			return Optional.of(new Resolution(crushing.get().result().copy(), false));
		}

		Optional<OreCrushingRecipe> ore = Recipes
				.first(level, DfmRecipes.ORE_CRUSHING.get(), recipeInput).map(h -> h.value());

		if (ore.isPresent()) {
			ItemStack product = ore.get().product();

			if (!product.isEmpty()) {
				return Optional.of(new Resolution(
						product.copyWithCount(ore.get().yield(efficiencyUpgrade)), true));
			}
		}

		Optional<Item> family = oreFamilyProduct(input);

		if (family.isEmpty()) {
			// Overrides are looked up only when no c:ores/ tag leads to a raw material or gem.
			family = Optional.ofNullable(PROFILE_OVERRIDES.get(input.getItem()));
		}

		if (family.isPresent()) {
			// Tag-derived ore output is two items, or three with the efficiency upgrade.
			return Optional.of(new Resolution(
					new ItemStack(family.get(), efficiencyUpgrade ? 3 : 2), true));
		}

		return materialDust(input).map(dust -> new Resolution(new ItemStack(dust), false));
	}

	static Optional<Item> oreFamilyProduct(ItemStack input) {
		// For c:ores/iron the material is iron. c:raw_materials/iron is tried first, then
		// c:gems/iron. The first tag in stream order that yields an item wins.
		return input.typeHolder().tags()
				.filter(tag -> tag.location().getNamespace().equals("c")
						&& tag.location().getPath().startsWith("ores/"))
				.map(tag -> tag.location().getPath().substring("ores/".length()))
				.map(material -> {
					Optional<Item> raw = CanonicalItems
							.first(DfmTags.Items.common("raw_materials/" + material));

					return raw.isPresent() ? raw
							: CanonicalItems.first(DfmTags.Items.common("gems/" + material));
				}).flatMap(Optional::stream).findFirst();
	}

	static Optional<Item> materialDust(ItemStack input) {
		// An input already carrying any c tag whose path starts with dusts is not ground again.
		if (input.typeHolder().tags().anyMatch(tag -> tag.location().getNamespace().equals("c")
				&& tag.location().getPath().startsWith("dusts"))) {
			return Optional.empty();
		}

		return input.typeHolder().tags().filter(tag -> tag.location().getNamespace().equals("c"))
				.map(tag -> tag.location().getPath())
				.flatMap(path -> DUST_SOURCES.stream().filter(path::startsWith)
						.map(prefix -> path.substring(prefix.length())))
				.filter(material -> !material.isEmpty() && !material.contains("/"))
				.map(material -> CanonicalItems.first(DfmTags.Items.common("dusts/" + material)))
				.flatMap(Optional::stream)
				.filter(dust -> dust != input.getItem())
				.findFirst();
	}

	public record Display(java.util.List<ItemStack> inputs, ItemStack output,
			ItemStack upgradedOutput) {
	}

	public static java.util.List<Display> displays(Level level) {
		java.util.Set<Item> candidates = new java.util.LinkedHashSet<>();

		// A LinkedHashSet keeps candidates in first-seen order, once each: recipe ingredients
		// first, then items in c:ores/ and dust-source tags.
		for (var holder : Recipes.byType(level, DfmRecipes.CRUSHING.get())) {
			for (ItemStack option : Recipes.stacks(holder.value().ingredient())) {
				candidates.add(option.getItem());
			}
		}

		for (var holder : Recipes.byType(level, DfmRecipes.ORE_CRUSHING.get())) {
			for (ItemStack option : Recipes.stacks(holder.value().ingredient())) {
				candidates.add(option.getItem());
			}
		}

		BuiltInRegistries.ITEM.getTags().forEach(pair -> {
			var id = pair.key().location();

			if (id.getNamespace().equals("c")
					&& (id.getPath().startsWith("ores/")
							|| DUST_SOURCES.stream().anyMatch(id.getPath()::startsWith))) {
				pair.stream().map(Holder::value).forEach(candidates::add);
			}
		});

		Map<String, Display> grouped = new java.util.LinkedHashMap<>();

		for (Item item : candidates) {
			ItemStack input = new ItemStack(item);
			// Items the default order cannot resolve get no display.
			Optional<Resolution> normal = resolve(level, input, false);

			if (normal.isEmpty()) {
				continue;
			}

			ItemStack output = normal.get().result();
			ItemStack upgraded = resolve(level, input, true).map(Resolution::result).orElse(output);
			// Inputs with the same output item and the same plain and upgraded counts share one
			// Display. For example, two ores that both give raw iron 2 and 3 share an entry.
			String key = BuiltInRegistries.ITEM.getKey(output.getItem()) + "|" + output.getCount()
					+ "|" + upgraded.getCount();
			var display = grouped.computeIfAbsent(key,
					k -> new Display(new java.util.ArrayList<>(), output, upgraded));
			display.inputs().add(input);
		}

		// The outer list is unmodifiable, but each Display's inputs list is still an ArrayList.
		return java.util.List.copyOf(grouped.values());
	}
}

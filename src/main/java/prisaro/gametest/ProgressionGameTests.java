package prisaro.gametest;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import prisaro.PrisaRo;
import prisaro.miner.profile.ProfileBuilder;
import prisaro.miner.profile.ProfileDimensionRule;
import prisaro.miner.profile.ProfileOverride;
import prisaro.miner.profile.ProfileWeights;
import prisaro.miner.profile.ResourceFamily;
import prisaro.miner.profile.ResourceProfile;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.miner.profile.VoidCurve;
import prisaro.recipe.AlloyingRecipe;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmRecipes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Game tests for the mod's recipe set, the progression chain and the resource
 * profiles: every recipe's ingredients have matches, the progression chain is
 * reachable in order, and the datapack overrides and void rules behave as
 * expected.
 */
public final class ProgressionGameTests {

	private ProgressionGameTests() {
	}

	/** All ingredients of a recipe (slot list for normal recipes, sized list for alloying). */
	private static List<Ingredient> ingredients(Recipe<?> recipe) {
		// Alloying ingredients carry counts. Only the item matching matters here, so the counts
		// are dropped.
		if (recipe instanceof AlloyingRecipe alloy) {
			return alloy.ingredients().stream().map(SizedIngredient::ingredient).toList();
		}
		return Recipes.ingredients(recipe);
	}

	/**
	 * Every recipe of the mod has at least one ingredient, every ingredient matches
	 * at least one item, and every recipe has a result. Ore-crushing recipes are
	 * the one exception to the result check.
	 */
	@GameTest(template = "empty_small")
	public static void everyRecipeOfTheModHasRealIngredientsAndResults(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		int checked = 0;
		for (RecipeHolder<?> holder : Recipes.all(level)) {
			if (!holder.id().identifier().getNamespace().equals("prisaro")) {
				continue;
			}
			Recipe<?> recipe = holder.value();
			List<Ingredient> ingredients = ingredients(recipe);
			helper.assertTrue(!ingredients.isEmpty(), holder.id() + " has ingredients");
			for (Ingredient ingredient : ingredients) {
				helper.assertTrue(Recipes.stacks(ingredient).length > 0,
						holder.id() + ": an ingredient matches no item");
			}
			// Ore-crushing recipes may report an empty result here and are exempted from the
			// result check.
			helper.assertTrue(!Recipes.result(level.registryAccess(), recipe).isEmpty()
					|| recipe.getType() == DfmRecipes.ORE_CRUSHING.get(), holder.id() + " has a result");
			checked++;
		}
		// Guards against the namespace filter passing vacuously by matching no recipes at all.
		helper.assertTrue(checked > 20, "recipes checked: " + checked);
		helper.succeed();
	}

	/**
	 * Fix-point over all recipes: which modded items are obtainable when starting
	 * from vanilla items only, mapped to the round (starting at 1) in which each
	 * first becomes reachable. Crushing recipes only count when allowed and the
	 * Crusher is already reachable; alloying recipes likewise with the Electric
	 * Furnace.
	 */
	private static Map<Item, Integer> reachable(ServerLevel level, boolean crusher, boolean furnace) {
		Map<Item, Integer> step = new HashMap<>();
		Item crusherItem = DfmItems.MECHANICAL_CRUSHER.get();
		Item furnaceItem = DfmItems.ELECTRIC_FURNACE.get();
		List<RecipeHolder<?>> all = new ArrayList<>(Recipes.all(level));
		boolean changed = true;
		// Runs until a full round adds nothing. At most one round per tracked item adds something,
		// so the loop always ends.
		for (int round = 1; changed; round++) {
			changed = false;
			// Snapshot taken at the start of each round, so an item found in this round only
			// unlocks other recipes in the next one. This makes the round number the item's depth
			// in the chain rather than an artefact of recipe order.
			Set<Item> known = new HashSet<>(step.keySet());
			for (RecipeHolder<?> holder : all) {
				Recipe<?> recipe = holder.value();
				ItemStack result = Recipes.result(level.registryAccess(), recipe);
				// Only results in the mod's namespace are tracked. A result already in step is
				// skipped, so the first round that reaches an item is kept even if another recipe
				// yields it again later in the same round.
				if (result.isEmpty()
						|| !BuiltInRegistries.ITEM.getKey(result.getItem()).getNamespace()
								.equals("prisaro")
						|| step.containsKey(result.getItem())) {
					continue;
				}
				boolean crusherRecipe = recipe.getType() == DfmRecipes.CRUSHING.get()
						|| recipe.getType() == DfmRecipes.ORE_CRUSHING.get();
				boolean furnaceRecipe = recipe.getType() == DfmRecipes.ALLOYING.get();
				// && binds tighter than ||, so this reads as (crusher recipe and crusher not
				// usable) or (alloying recipe and furnace not usable). The machine itself must
				// have been reached in an earlier round, not merely be allowed.
				if (crusherRecipe && (!crusher || !known.contains(crusherItem))
						|| furnaceRecipe && (!furnace || !known.contains(furnaceItem))) {
					continue;
				}
				boolean craftable = true;
				for (Ingredient ingredient : ingredients(recipe)) {
					boolean found = false;
					for (ItemStack acceptable : Recipes.stacks(ingredient)) {
						// Any vanilla item counts as available, however it is obtained. An
						// ingredient that matches no stack never sets found, so its recipe stays
						// uncraftable. A recipe with no ingredients at all counts as craftable in
						// round 1.
						if (BuiltInRegistries.ITEM.getKey(acceptable.getItem()).getNamespace()
								.equals("minecraft") || known.contains(acceptable.getItem())) {
							found = true;
							break;
						}
					}
					craftable &= found;
				}
				if (craftable) {
					step.put(result.getItem(), round);
					changed = true;
				}
			}
		}
		return step;
	}

	/**
	 * The progression chain: every listed item is reachable from vanilla items,
	 * steel comes after the Electric Furnace, the chassis after steel and the
	 * stabilized core after the basic one. Pure Steel needs both machines: it is
	 * unreachable as soon as either the Crusher or the Electric Furnace recipes
	 * are left out.
	 */
	@GameTest(template = "empty_small")
	public static void progressionIsReachableInOrderAndPureSteelNeedsBothMachines(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Map<Item, Integer> steps = reachable(level, true, true);
		List<Item> chain = List.of(
				DfmItems.MECHANICAL_CRUSHER.get(),
				DfmItems.ELECTRIC_FURNACE.get(),
				DfmItems.INGOT_STEEL.get(),
				DfmItems.ENDER_EYE_REINFORCED.get(),
				DfmItems.REINFORCED_STRUCTURAL_GLASS.get(),
				DfmItems.STEEL_CHASSIS.get(),
				DfmItems.VENTILATION_UNIT.get(),
				DfmItems.DIMENSIONAL_PORT.get(),
				DfmItems.MINER_TERMINAL.get(),
				DfmItems.QUANTUM_CORE.get(),
				DfmItems.BASIC_DIMENSIONAL_CORE.get(),
				DfmItems.STABILIZED_DIMENSIONAL_CORE.get(),
				DfmItems.EFFICIENCY_UPGRADE.get(),
				DfmItems.DIMENSIONAL_TANK.get(),
				DfmItems.DIMENSIONAL_DUAL_TANK.get());
		StringBuilder report = new StringBuilder();
		for (Item item : chain) {
			helper.assertTrue(steps.containsKey(item),
					BuiltInRegistries.ITEM.getKey(item) + " is reachable from vanilla items");
			report.append(BuiltInRegistries.ITEM.getKey(item).getPath()).append('=')
					.append(steps.get(item)).append(' ');
		}
		PrisaRo.LOGGER.info("Progression steps: {}", report.toString().trim());
		// assertTrue throws on failure, so by here every chain item has a step, and the unboxing
		// in these comparisons cannot meet null.
		helper.assertTrue(steps.get(DfmItems.INGOT_STEEL.get()) > steps.get(DfmItems.ELECTRIC_FURNACE.get()),
				"steel after the Electric Furnace");
		helper.assertTrue(steps.get(DfmItems.STEEL_CHASSIS.get()) > steps.get(DfmItems.INGOT_STEEL.get()),
				"chassis after steel");
		helper.assertTrue(steps.get(DfmItems.STABILIZED_DIMENSIONAL_CORE.get())
				> steps.get(DfmItems.BASIC_DIMENSIONAL_CORE.get()), "stabilized after basic");
		// Two more fix-point runs, each with one machine's recipes left out. Steel must disappear
		// in both.
		helper.assertFalse(reachable(level, true, false).containsKey(DfmItems.INGOT_STEEL.get()),
				"no steel without the Electric Furnace");
		helper.assertFalse(reachable(level, false, true).containsKey(DfmItems.INGOT_STEEL.get()),
				"no steel without the Crusher");
		helper.succeed();
	}

	/**
	 * Pure Steel is in neither c:ingots nor c:ingots/steel, and no ingredient of
	 * the mod that accepts Pure Steel accepts any other steel from c:ingots/steel.
	 */
	@GameTest(template = "empty_small")
	public static void pureSteelKeepsItsIdentity(GameTestHelper helper) {
		ItemStack steel = new ItemStack(DfmItems.INGOT_STEEL.get());
		for (String tag : List.of("ingots", "ingots/steel")) {
			helper.assertFalse(steel.is(TagKey.create(Registries.ITEM,
					Identifier.fromNamespaceAndPath("c", tag))), "Pure Steel is not in c:" + tag);
		}
		// Steels of other installed mods: none of them may satisfy an ingredient
		// of ours that accepts Pure Steel.
		Set<Item> otherSteels = new HashSet<>();
		// The tag is absent when no installed mod fills it. otherSteels then stays empty and only
		// the Pure Steel tag checks and the checked count apply.
		BuiltInRegistries.ITEM.get(TagKey.create(Registries.ITEM,
						Identifier.fromNamespaceAndPath("c", "ingots/steel")))
				.ifPresent(tag -> tag.forEach(holder -> otherSteels.add(holder.value())));
		int checked = 0;
		for (RecipeHolder<?> holder : Recipes.all(helper.getLevel())) {
			if (!holder.id().identifier().getNamespace().equals("prisaro")) {
				continue;
			}
			for (Ingredient ingredient : ingredients(holder.value())) {
				// checked counts the mod's ingredients that accept Pure Steel. At least one is
				// required, or the exclusion check below would pass without testing anything.
				if (ingredient.test(steel)) {
					checked++;
					for (Item other : otherSteels) {
						helper.assertFalse(ingredient.test(new ItemStack(other)),
								holder.id() + " accepts " + other);
					}
				}
			}
		}
		helper.assertTrue(checked > 0, "steel ingredients checked");
		PrisaRo.LOGGER.info("Steel of other mods installed (c:ingots/steel): {}",
				otherSteels.stream().map(BuiltInRegistries.ITEM::getKey).toList());
		helper.succeed();
	}

	/**
	 * Datapack overrides: disabling blocks, forcing a weight as a share, adding a
	 * new family with its own crusher output, and ignoring a new family without a
	 * dimension. The forced shares reach the end result apart from rounding.
	 */
	@GameTest(template = "empty_small")
	public static void datapackOverridesDisableReweightAndAddResources(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		ResourceKey<Level> dimension = level.dimension();
		Identifier diamond = Identifier.withDefaultNamespace("diamond");
		List<ProfileOverride> overrides = List.of(
				new ProfileOverride(Identifier.parse("minecraft:coal_ore"), Optional.empty(),
						Optional.empty(), Optional.empty(), false, Optional.empty()),
				// the deepslate variant is disabled as well
				new ProfileOverride(Identifier.parse("minecraft:deepslate_coal_ore"), Optional.empty(),
						Optional.empty(), Optional.empty(), false, Optional.empty()),
				// reweighting, restricted to the test dimension
				new ProfileOverride(Identifier.parse("minecraft:diamond_ore"), Optional.of(dimension),
						Optional.empty(), Optional.of(0.25D), true, Optional.empty()),
				// new family with its own crusher output
				new ProfileOverride(Identifier.parse("minecraft:nether_gold_ore"), Optional.of(dimension),
						Optional.of(Identifier.parse("test:custom")), Optional.of(0.05D), true,
						Optional.of(Identifier.parse("minecraft:gold_nugget"))),
				// new family without a dimension
				new ProfileOverride(Identifier.parse("minecraft:ancient_debris"), Optional.empty(),
						Optional.of(Identifier.parse("test:nowhere")), Optional.empty(), true, Optional.empty()));

		ResourceProfile profile = ProfileBuilder.build(level, overrides);

		// disabled families are gone
		helper.assertTrue(profile.family(Identifier.withDefaultNamespace("coal")).isEmpty(), "coal disabled");
		// the diamond weight is forced to 25 % (up to rounding remainders)
		int total = profile.totalWeight();
		int diamondWeight = profile.family(diamond).map(ResourceFamily::weight).orElse(0);
		// The total is normalized to 10000, with at most one rounding unit per family. A 25 %
		// share is therefore 2500 ± 1.
		helper.assertTrue(Math.abs(diamondWeight - 2500) <= 1 && Math.abs(total - ProfileWeights.TARGET_TOTAL) <= profile.families().size(),
				"diamond share 25 %: " + diamondWeight + " / " + total);
		// the new family is in, with its output and the chosen weight
		Optional<ResourceFamily> custom = profile.family(Identifier.parse("test:custom"));
		// A 5 % share is 500 ± 1. Items are registry singletons, so identity comparison is enough
		// for the output.
		helper.assertTrue(custom.isPresent() && custom.get().crusherOutput() == Items.GOLD_NUGGET
						&& Math.abs(custom.get().weight() - 500) <= 1,
				"custom family added with its output and 5 %: " + custom);
		// a new family without a dimension is not added
		helper.assertTrue(profile.family(Identifier.parse("test:nowhere")).isEmpty(), "no dimension, no new family");
		helper.succeed();
	}

	/**
	 * Void rules: with at least the minimum number of families there is no void;
	 * below it STEP applies the full share and GEOMETRIC the share from its curve,
	 * while the proportions between the families stay the same. Rules only apply
	 * to their own dimension.
	 */
	@GameTest(template = "empty_small")
	public static void voidAppliesOnlyBelowTheMinimumNumberOfFamilies(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		ResourceProfile plain = ProfileBuilder.build(level, List.of());
		int families = plain.families().size();
		helper.assertTrue(families > 1, "the test dimension has several families: " + families);

		// minFamilies == families -> no void, profile unchanged
		ResourceProfile enough = ProfileBuilder.build(level, List.of(),
				List.of(new ProfileDimensionRule(level.dimension(), 0.97D, families, VoidCurve.GEOMETRIC)));
		// minFamilies equal to the actual count gives no void: the void starts strictly below the
		// minimum.
		helper.assertTrue(enough.emptyWeight() == 0 && enough.equals(plain),
				"with " + families + " families there is no void");

		// below the minimum number: STEP hits the target immediately, GEOMETRIC
		// follows its curve
		ResourceProfile step = ProfileBuilder.build(level, List.of(),
				List.of(new ProfileDimensionRule(level.dimension(), 0.97D, families + 1, VoidCurve.STEP)));
		ResourceProfile geometric = ProfileBuilder.build(level, List.of(),
				List.of(new ProfileDimensionRule(level.dimension(), 0.97D, families + 1, VoidCurve.GEOMETRIC)));
		double geometricShare = VoidCurve.GEOMETRIC.voidShare(0.97D, families + 1, families);
		// The geometric share must lie strictly between 0 and the 0.97 target, one family short of
		// the minimum. This separates it from STEP, which reaches the full target at once.
		helper.assertTrue(geometricShare > 0.0D && geometricShare < 0.97D
						&& Math.abs(geometric.emptyShare() - geometricShare) < 0.002,
				"geometric void " + geometric.emptyShare() + ", expected " + geometricShare);
		helper.assertTrue(Math.abs(step.emptyShare() - 0.97D) < 0.002, "void share " + step.emptyShare());
		helper.assertTrue(step.families().size() == families, "no family removed");
		// proportions: the dominant family keeps ~3 % of its weight
		ResourceFamily top = plain.families().stream()
				.max(java.util.Comparator.comparingInt(ResourceFamily::weight)).orElseThrow();
		ResourceFamily topStep = step.family(top.key()).orElseThrow();
		// With a 0.97 void each family keeps 3 % of its plain weight. For example, 4000 becomes
		// 120, with 1 unit allowed for rounding.
		helper.assertTrue(Math.abs(topStep.weight() - top.weight() * 0.03D) <= 1.0D,
				"proportions kept: " + topStep.weight());

		// the void is bound to the rule's dimension - the others keep their profile
		ResourceProfile end = ProfileBuilder.build(level, List.of(),
				List.of(new ProfileDimensionRule(Level.END, 0.97D, 1000, VoidCurve.STEP)));
		helper.assertTrue(end.equals(plain), "rules only apply to their dimension");

		// sampling over the full distribution: empty fraction matches the target
		RandomSource random = RandomSource.create(7L);
		int empty = 0;
		final int rolls = 200000;
		for (int i = 0; i < rolls; i++) {
			if (step.roll(random).isEmpty()) {
				empty++;
			}
		}
		// The binomial sigma for p = 0.97 over 200000 rolls is sqrt(0.97 * 0.03 / 200000) ≈
		// 0.00038, so 0.003 is roughly 8 sigma. The fixed seed makes the outcome repeatable.
		helper.assertTrue(Math.abs(empty / (double) rolls - 0.97D) < 0.003,
				"void rolls " + empty + " / " + rolls);

		// no void -> every attempt finds a family
		int rollsWithoutVoid = 0;
		// Reuses the same random source after the sampling above. With no void, a single empty
		// roll fails the test.
		for (int i = 0; i < 10000; i++) {
			if (plain.roll(random).isEmpty()) {
				rollsWithoutVoid++;
			}
		}
		helper.assertTrue(rollsWithoutVoid == 0, "without a void every attempt finds a family");
		helper.succeed();
	}

	/**
	 * The default End rule (97 % geometric, min families 5) is loaded, and the End
	 * profile matches it: no void without families, the curve's void below 5
	 * families, and a plain distribution from 5 families on.
	 */
	@GameTest(template = "empty_small")
	public static void theEndGetsItsDefaultVoid(GameTestHelper helper) {
		// The End level is taken from the server, since the test level is a different dimension.
		ServerLevel end = helper.getLevel().getServer().getLevel(Level.END);
		helper.assertTrue(ResourceProfiles.rules().stream()
						.anyMatch(r -> r.dimension().equals(Level.END) && r.emptyShare() == 0.97D
								&& r.minFamilies() == 5 && r.curve() == VoidCurve.GEOMETRIC),
				"default End rule loaded");

		ResourceProfile profile = ResourceProfiles.get(end);
		int families = profile.families().size();
		PrisaRo.LOGGER.info("End profile: {} families, void {}",
				families, profile.emptyShare());
		// An End with zero families gets no void, even though zero is below the minimum of 5. Only
		// 1 to 4 families use the curve.
		if (families == 0) { // vanilla End: nothing to mine, no void
			helper.assertTrue(profile.emptyShare() == 0.0D,
					"vanilla End: no resources, no void");
		} else if (families < 5) { // few families: default void active
			// The expected share comes from the same curve and parameters as the default End rule.
			double expected = VoidCurve.GEOMETRIC.voidShare(0.97D, 5, families);
			helper.assertTrue(Math.abs(profile.emptyShare() - expected) < 0.002D,
					"End with " + families + " families: void " + expected);
		} else { // enough families: behaves like any other dimension
			helper.assertTrue(profile.emptyShare() == 0.0D,
					"End with " + families + " families: plain distribution");
		}
		helper.succeed();
	}

	/**
	 * Only the dimension's terrain blocks count as replaceable: an ore feature
	 * yields only the variants for the given terrain (gold ore on stone, nothing
	 * on end stone), and the raw scores only contain families whose stone exists.
	 */
	@GameTest(template = "empty_small")
	public static void onlyOreVariantsOfTheDimensionStoneCount(GameTestHelper helper) {
		RegistryAccess registries = helper.getLevel().registryAccess();
		Registry<NoiseGeneratorSettings> noiseSettings = registries.lookupOrThrow(Registries.NOISE_SETTINGS);
		Set<net.minecraft.world.level.block.state.BlockState> nether =
				ProfileBuilder.terrainBlocks(noiseSettings.getValueOrThrow(NoiseGeneratorSettings.NETHER), registries);
		Set<net.minecraft.world.level.block.state.BlockState> end =
				ProfileBuilder.terrainBlocks(noiseSettings.getValueOrThrow(NoiseGeneratorSettings.END), registries);
		helper.assertTrue(nether != null && nether.contains(Blocks.NETHERRACK.defaultBlockState())
				&& !nether.contains(Blocks.STONE.defaultBlockState()), "Nether terrain is netherrack");
		helper.assertTrue(end != null && end.contains(Blocks.END_STONE.defaultBlockState())
				&& !end.contains(Blocks.DEEPSLATE.defaultBlockState()), "End terrain is end stone");

		RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, helper.getLevel().registryAccess());
		Feature<?> gold = helper.getLevel().registryAccess().lookupOrThrow(Registries.FEATURE)
				.getValue(Identifier.withDefaultNamespace("ore_gold"));
		// The test fails here if the shape of the vanilla gold ore feature cannot be read.
		ProfileBuilder.OreShape shape = ProfileBuilder.oreShape(gold, ops).orElseThrow();
		List<net.minecraft.world.level.block.state.BlockState> onStone =
				shape.replacing(Set.of(Blocks.STONE.defaultBlockState())).targets();
		helper.assertTrue(onStone.size() == 1 && onStone.get(0).is(Blocks.GOLD_ORE), "stone: gold ore only");
		// Gold ore has no target among the End's terrain blocks, so nothing is placed there.
		helper.assertTrue(shape.replacing(end).targets().isEmpty(), "end stone: no gold variant");

		// and the score follows: iron disappears where its stone does not occur
		Set<Holder<net.minecraft.world.level.biome.Biome>> overworld = biomes(helper.getLevel(), BiomeTags.IS_OVERWORLD);
		// Same overworld biomes scored against two terrain sets. Iron must have a score with stone
		// and none with netherrack.
		Map<Identifier, Double> scoresOnStone = ProfileBuilder.rawScores(overworld, helper.getLevel().registryAccess(),
				Set.of(Blocks.STONE.defaultBlockState()));
		Map<Identifier, Double> onNetherrack = ProfileBuilder.rawScores(overworld, helper.getLevel().registryAccess(), nether);
		Identifier iron = Identifier.withDefaultNamespace("iron");
		helper.assertTrue(scoresOnStone.containsKey(iron) && !onNetherrack.containsKey(iron),
				"iron only where its stone exists");
		helper.succeed();
	}

	/**
	 * The Unobtainium override is loaded exactly when Allthemodium is installed.
	 */
	@GameTest(template = "empty_small")
	public static void conditionalResourceFilesFollowTheirMods(GameTestHelper helper) {
		Identifier unobtainium = Identifier.fromNamespaceAndPath("allthemodium", "unobtainium_ore");
		boolean loaded = ResourceProfiles.overrides().stream().anyMatch(o -> o.resource().equals(unobtainium));
		// The override entry must be present when Allthemodium is loaded and absent when it is
		// not.
		helper.assertTrue(loaded == net.neoforged.fml.ModList.get().isLoaded("allthemodium"),
				"Unobtainium entry follows Allthemodium");
		helper.succeed();
	}

	// --- ore distribution report ---

	private static Set<Holder<net.minecraft.world.level.biome.Biome>> biomes(ServerLevel level, TagKey<net.minecraft.world.level.biome.Biome> tag) {
		Set<Holder<net.minecraft.world.level.biome.Biome>> result = new HashSet<>();
		level.registryAccess().lookupOrThrow(Registries.BIOME).getTagOrEmpty(tag).forEach(result::add);
		return result;
	}

	/**
	 * Plain linear distribution (x/sum(x)) scaled to 10000, at least 1 per
	 * family; used for comparison in the report.
	 */
	private static Map<Identifier, Integer> linear(Map<Identifier, Double> raw) {
		// The floor of 1.0e-6 keeps the sum positive for zero or negative scores. Together with
		// the minimum of 1, every family stays represented, so the total can exceed 10000 by up to
		// one unit per family. For example, raw {a:3, b:1} gives a=7500 and b=2500.
		double sum = raw.values().stream().mapToDouble(v -> Math.max(v, ProfileWeights.EPSILON)).sum();
		Map<Identifier, Integer> out = new LinkedHashMap<>();
		raw.forEach((k, v) -> out.put(k,
				Math.max(1, (int) Math.round(Math.max(v, ProfileWeights.EPSILON) / sum * ProfileWeights.TARGET_TOTAL))));
		return out;
	}

	/** Weighted wheel: simulates `rolls` rolls over the weights. */
	private static Map<Identifier, Long> roll(Map<Identifier, Integer> weights, long rolls, long seed) {
		java.util.Random random = new java.util.Random(seed);
		java.util.List<Identifier> keys = new java.util.ArrayList<>(weights.keySet());
		int total = weights.values().stream().mapToInt(Integer::intValue).sum();
		Map<Identifier, Long> result = new LinkedHashMap<>();
		keys.forEach(k -> result.put(k, 0L));
		for (long i = 0; i < rolls; i++) {
			// nextInt needs total > 0, which the caller ensures by skipping empty families. The
			// pick is spent across the keys in map order, and the first key to take it below zero
			// wins. For weights {a:3, b:1}, picks 0 to 2 give a and pick 3 gives b. A weight of 0
			// is never picked.
			int pick = random.nextInt(total);
			for (Identifier key : keys) {
				pick -= weights.get(key);
				if (pick < 0) {
					result.merge(key, 1L, Long::sum);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Distribution report per dimension: per family the raw score, the share in
	 * the linear and in the profile distribution, and a simulated drop over 1 M
	 * rolls - once for vanilla families only and once for all mods. Asserts that
	 * the weights are normalized and that the simulated drop follows them.
	 */
	@GameTest(template = "empty_small", timeoutTicks = 400)
	public static void oreDistributionReport(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		long rolls = 1_000_000L;
		// linked so the report and the assertions run in a fixed order
		Map<String, TagKey<net.minecraft.world.level.biome.Biome>> dimensions = new LinkedHashMap<>();
		dimensions.put("overworld", BiomeTags.IS_OVERWORLD);
		dimensions.put("nether", BiomeTags.IS_NETHER);
		dimensions.put("end", BiomeTags.IS_END);

		for (Map.Entry<String, TagKey<net.minecraft.world.level.biome.Biome>> dim : dimensions.entrySet()) {
			Set<Holder<net.minecraft.world.level.biome.Biome>> biomes = biomes(level, dim.getValue());
			Map<Identifier, Double> raw = ProfileBuilder.rawScores(biomes, level.registryAccess());
			for (boolean vanillaOnly : new boolean[] {true, false}) { // vanilla only, then all mods
				Map<Identifier, Double> filtered = new LinkedHashMap<>();
				raw.forEach((k, v) -> {
					if (!vanillaOnly || k.getNamespace().equals("minecraft")) {
						filtered.put(k, v);
					}
				});
				// An empty selection would give the wheel a total of 0, so that dimension and
				// filter are logged and skipped.
				if (filtered.isEmpty()) {
					PrisaRo.LOGGER.info("Distribution {} ({}): no ore families", dim.getKey(),
							vanillaOnly ? "vanilla" : "all mods");
					continue;
				}
				Map<Identifier, Integer> pct = ProfileWeights.normalize(filtered);
				Map<Identifier, Integer> lin = linear(filtered);
				// Fixed seed, so the simulated drop and the report repeat between runs.
				Map<Identifier, Long> drop = roll(pct, rolls, 42L);
				int pctTotal = pct.values().stream().mapToInt(Integer::intValue).sum();
				int linTotal = lin.values().stream().mapToInt(Integer::intValue).sum();
				StringBuilder sb = new StringBuilder();
				java.util.List<Identifier> keys = new java.util.ArrayList<>(filtered.keySet());
				// Highest raw score first. This order only shapes the report and the assertion
				// order.
				keys.sort((a, b) -> Double.compare(filtered.get(b), filtered.get(a)));
				for (Identifier key : keys) {
					sb.append(String.format(java.util.Locale.ROOT,
							"%n  %-24s raw=%10.4f linear=%6.2f%% profile=%6.2f%% simulated=%7d (%6.2f%%)",
							key, filtered.get(key),
							100.0D * lin.get(key) / linTotal,
							100.0D * pct.get(key) / pctTotal,
							drop.get(key), 100.0D * drop.get(key) / rolls));
				}
				PrisaRo.LOGGER.info("Distribution {} ({}, {} biomes, {} rolls):{}",
						dim.getKey(), vanillaOnly ? "vanilla" : "all mods", biomes.size(), rolls, sb);
				// the weights sum up to 10000
				helper.assertTrue(Math.abs(pctTotal - ProfileWeights.TARGET_TOTAL) <= filtered.size(),
						"weights normalized");
				// the simulated drop follows the configured distribution (5-sigma statistics bound)
				for (Identifier key : keys) {
					double expected = pct.get(key) / (double) pctTotal;
					double observed = drop.get(key) / (double) rolls;
					// Binomial standard deviation of the observed share. For an expected 0.25 over
					// 1,000,000 rolls this is sqrt(0.1875 / 1e6) ≈ 0.00043, so 5 sigma allows
					// about 0.0022. The 1e-9 term lets a zero expectation with a zero observation
					// pass despite floating-point error.
					double sigma = Math.sqrt(expected * (1.0D - expected) / rolls);
					helper.assertTrue(Math.abs(observed - expected) <= 5.0D * sigma + 1.0e-9D,
							key + " rolls follow the weights");
				}
			}
		}
		helper.succeed();
	}
}

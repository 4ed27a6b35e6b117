/*
 * Builds a dimension's resource profile by estimating how often each ore appears in its world
 * generation. Biomes and host terrain come from the level's generator, and each placed ore feature
 * adds size × average count × rarity × biome coverage into a per-family accumulator, split across
 * the states it places. The same map of accumulators then passes through configured overrides and
 * is finalised: families with no variants or no Crusher output are dropped, scores are normalised
 * into integer weights, and a matching dimension rule can rescale them to make room for Empty
 * weight. Analysis must run before overrides, because override handling checks and edits the
 * families that analysis found.
 */
package prisaro.miner.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import prisaro.PrisaRo;
import prisaro.crusher.CrusherProcessing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.feature.AbstractOreFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.RarityFilter;

/**
 * Computes a dimension's {@link ResourceProfile} from its biomes' ore world
 * generation. Ore blocks are grouped into resource families by a fixed vanilla
 * mapping or by their {@code c:ores/<material>} item tag, and each family is
 * weighted by its estimated frequency.
 */
public final class ProfileBuilder {

    static final Map<String, List<Block>> VANILLA_FAMILIES = new LinkedHashMap<>();
    /**
     * Vein size used by oreShape when a feature's encoded config has no numeric "size" field.
     */
    static final double DEFAULT_VEIN_SIZE = 8.0D;

    static {
        VANILLA_FAMILIES.put("coal", List.of(Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE));
        VANILLA_FAMILIES.put("iron", List.of(Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE));
        VANILLA_FAMILIES.put("copper", List.of(Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE));
        VANILLA_FAMILIES.put("gold", List.of(Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE));
        VANILLA_FAMILIES.put("redstone", List.of(Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE));
        VANILLA_FAMILIES.put("lapis", List.of(Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE));
        VANILLA_FAMILIES.put("diamond", List.of(Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE));
        VANILLA_FAMILIES.put("emerald", List.of(Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE));
        VANILLA_FAMILIES.put("quartz", List.of(Blocks.NETHER_QUARTZ_ORE));
        VANILLA_FAMILIES.put("nether_gold", List.of(Blocks.NETHER_GOLD_ORE));
        VANILLA_FAMILIES.put("ancient_debris", List.of(Blocks.ANCIENT_DEBRIS));
    }

    /**
     * Static-only utility; not instantiated.
     */
    private ProfileBuilder() {
    }

    /** Families mid-accumulation: raw frequency and broken-out variants. */
    private static final class Accumulator {
        /**
         * Sum of the per-target contributions from world generation; overrides never change it, so
         * a family added only by an override keeps 0.0 here.
         */
        double rawScore;
        /**
         * Item to summed contribution, kept in first-seen order; buildFamilies resolves the
         * Crusher output from the first key when no override sets one.
         */
        final Map<Item, Double> variants = new LinkedHashMap<>();
        /**
         * Set only by an override; null means the output is resolved from recipes.
         */
        Item crusherOutput;
        /**
         * Boxed so that null means no override share; non-null values are passed to
         * ProfileWeights.applyShares.
         */
        Double share;
    }

    public static ResourceProfile build(final ServerLevel level, final List<ProfileOverride> overrides) {
        // Delegates with no dimension rules, so no rule can match and the share passed on is 0.0.
        return build(level, overrides, List.of());
    }

    /** Content-driven profile, shares rebalanced by any void rule. */
    public static ResourceProfile build(final ServerLevel level, final List<ProfileOverride> overrides,
                                        final List<ProfileDimensionRule> rules) {
        final ResourceProfile profile = buildFamilies(level, overrides);
        // Only the first rule naming this dimension is used; later duplicates are ignored.
        final var rule = rules.stream().filter(r -> r.dimension().equals(level.dimension())).findFirst();
        // The curve receives the family count after buildFamilies has dropped unusable families.
        final double share = rule.map(r -> r.voidShare(profile.families().size())).orElse(0.0D);
        // When the rule yields no positive Empty weight, the content-driven profile is returned as
        // built.
        if (ProfileWeights.emptyWeight(share) <= 0) {
            return profile;
        }
        final Map<Identifier, Integer> weights = new LinkedHashMap<>();
        // Collects weights in the profile's order, which buildFamilies sorted by key.
        profile.families().forEach(f -> weights.put(f.key(), f.weight()));
        final Map<Identifier, Integer> scaled = ProfileWeights.scaleForEmpty(weights, share);
        // Rebuilds each family unchanged except for its rescaled weight.
        final java.util.List<ResourceFamily> families = profile.families().stream()
                .map(f -> new ResourceFamily(f.key(), f.variants(), scaled.get(f.key()), f.crusherOutput()))
                .toList();
        PrisaRo.LOGGER.debug("Resource Profile {}: {} families, void {}",
                level.dimension().identifier(), families.size(), share);
        // Unlike buildFamilies, this profile carries an explicit Empty weight.
        return new ResourceProfile(profile.dimension(), families,
                ProfileWeights.emptyWeight(share));
    }

    private static ResourceProfile buildFamilies(final ServerLevel level, final List<ProfileOverride> overrides) {
        final Map<Identifier, Accumulator> families = new LinkedHashMap<>();
        // Analysis has to come first: applyOverrides checks whether a family already exists and
        // removes disabled items from the families found here.
        analyzeWorldgen(level, families);
        applyOverrides(level, overrides, families);

        // Families without variants or without a resolvable Crusher output are dropped.
        final Map<Identifier, Double> scores = new LinkedHashMap<>();
        final Map<Identifier, Double> shares = new HashMap<>();
        final Map<Identifier, Item> outputs = new HashMap<>();
        // Processes families in key-string order so the scores map and the warnings come out in
        // the same order on every run.
        families.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(Identifier::toString)))
                .forEach(entry -> {
                    final Accumulator acc = entry.getValue();
                    // A family can end up with no variants after disabled overrides remove its
                    // items.
                    if (acc.variants.isEmpty()) {
                        return;
                    }
                    // An override output wins; otherwise the first variant seen decides, e.g. iron
                    // ore rather than deepslate iron ore when iron ore was accumulated first.
                    final Item output = acc.crusherOutput != null ? acc.crusherOutput
                            : crusherOutput(level, acc.variants.keySet().iterator().next());
                    if (output == null) {
                        PrisaRo.LOGGER.warn(
                                "Resource family {} in {} has no resolvable Crusher output; add a crusher_output override. Family excluded.",
                                entry.getKey(), level.dimension().identifier());
                        return;
                    }
                    outputs.put(entry.getKey(), output);
                    scores.put(entry.getKey(), acc.rawScore);
                    if (acc.share != null) {
                        shares.put(entry.getKey(), acc.share);
                    }
                });

        // Scores are normalised by ProfileWeights, then any override shares are applied; only keys
        // in the resulting map become families.
        final Map<Identifier, Integer> weights = ProfileWeights.applyShares(
                ProfileWeights.normalize(scores), shares);

        final List<ResourceFamily> result = new ArrayList<>();
        for (final var e : weights.entrySet()) {
            final Accumulator acc = families.get(e.getKey());
            final List<ResourceFamily.Variant> variants = new ArrayList<>();
            // Variant weights are raised to at least EPSILON so no variant gets a zero or negative
            // weight.
            acc.variants.forEach((item, w) -> variants.add(
                    new ResourceFamily.Variant(item, Math.max(w, ProfileWeights.EPSILON))));
            result.add(new ResourceFamily(e.getKey(), List.copyOf(variants), e.getValue(),
                    outputs.get(e.getKey())));
        }
        // Orders the output by key string, whatever order applyShares returned.
        result.sort(Comparator.comparing(f -> f.key().toString()));
        PrisaRo.LOGGER.debug("Resource Profile {}: {}", level.dimension().identifier(),
                result.stream().map(f -> f.key() + "=" + f.weight()).toList());
        return new ResourceProfile(level.dimension(), List.copyOf(result));
    }

    /**
     * The Crusher output the current recipes produce from {@code ore}.
     *
     * <p> Returns {@code null} if none resolves; the caller logs and excludes the
     * family.
     */
    private static Item crusherOutput(final ServerLevel level, final Item ore) {
        // Uses the item of the recipe's result stack; an empty lookup becomes null.
        return CrusherProcessing.resolve(level, new ItemStack(ore), false)
                .map(r -> r.result().getItem()).orElse(null);
    }

    /**
     * The resource family an item belongs to: via the hardcoded vanilla
     * association, otherwise via a {@code c:ores/<material>} tag. A tagged
     * {@code c:} material uses {@code c:} unless a hardcoded family exists (so a
     * foreign {@code c:ores/coal} still joins the hardcoded coal family).
     */
    public static Optional<Identifier> familyOf(final Item item) {
        // The fixed vanilla mapping is checked before any tag, so a vanilla ore keeps its family
        // even if it also carries a {@code c:ores/...} tag.
        for (final var entry : VANILLA_FAMILIES.entrySet()) {
            for (final Block b : entry.getValue()) {
                if (b.asItem() == item) {
                    return Optional.of(Identifier.withDefaultNamespace(entry.getKey()));
                }
            }
        }
        // Takes the first {@code c:ores/} tag in the holder's tag stream. For example {@code
        // c:ores/tin} yields {@code c:tin}, while {@code c:ores/coal} yields {@code
        // minecraft:coal}.
        return item.builtInRegistryHolder().tags()
                .filter(tag -> tag.location().getNamespace().equals("c")
                        && tag.location().getPath().startsWith("ores/"))
                .map(tag -> tag.location().getPath().substring("ores/".length()))
                .findFirst()
                .map(material -> VANILLA_FAMILIES.containsKey(material)
                        ? Identifier.withDefaultNamespace(material)
                        : Identifier.fromNamespaceAndPath("c", material));
    }

    private static void analyzeWorldgen(final ServerLevel level, final Map<Identifier, Accumulator> families) {
        // Uses every biome the biome source can produce; terrainBlocks returns null for non-noise
        // generators, which turns off host filtering.
        analyzeBiomes(level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes(),
                level.registryAccess(), terrainBlocks(level), families);
    }

    /**
     * Each family's raw frequency score for a set of biomes, without recipe
     * outputs, overrides or void rules.
     */
    public static Map<Identifier, Double> rawScores(final Set<Holder<Biome>> biomes,
                                                    final HolderLookup.Provider registries) {
        // Null terrain means targets are never filtered by host, so every ore state in a feature
        // counts.
        return rawScores(biomes, registries, null);
    }

    /** {@link #rawScores(Set, HolderLookup.Provider)} with the dimension's terrain blocks. */
    public static Map<Identifier, Double> rawScores(final Set<Holder<Biome>> biomes,
                                                    final HolderLookup.Provider registries,
                                                    final Set<BlockState> terrain) {
        // Uses a private accumulator map; only raw scores are returned, in the order families were
        // first created.
        final Map<Identifier, Accumulator> families = new LinkedHashMap<>();
        analyzeBiomes(biomes, registries, terrain, families);
        final Map<Identifier, Double> scores = new LinkedHashMap<>();
        families.forEach((key, acc) -> scores.put(key, acc.rawScore));
        return scores;
    }

    /**
     * The dimension's terrain blocks - the states ores can be placed into -
     * from a noise generator's material rule and default block; {@code null} for
     * any other generator (no host can be verified, so rule replacements are
     * taken at face value).
     */
    public static Set<BlockState> terrainBlocks(final ServerLevel level) {
        // Only a noise-based generator exposes a material rule and default block to read hosts
        // from.
        if (level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator noise) {
            return terrainBlocks(noise.generatorSettings().value(), level.registryAccess());
        }
        return null;
    }

    /** The states the settings' material rule can place - its default block plus every {@code result_state} in it. */
    public static Set<BlockState> terrainBlocks(final net.minecraft.world.level.levelgen.NoiseGeneratorSettings settings,
                                                       final net.minecraft.core.RegistryAccess registries) {
        final Set<BlockState> blocks = new HashSet<>();
        // The default block counts as terrain even if the material rule never places it.
        blocks.add(settings.defaultBlock());
        final RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        // One visited set is shared by the whole walk so that each referenced rule id is followed
        // at most once, which also ends reference cycles.
        collectRule(settings.materialRule().value(), registries, ops, blocks, new HashSet<>());
        // Air placed by a rule is removed, since it is not counted as a host block.
        blocks.removeIf(BlockBehaviour.BlockStateBase::isAir);
        return blocks;
    }

    private static void collectRule(final MaterialRule rule, final HolderLookup.Provider registries,
                                    final RegistryOps<JsonElement> ops, final Set<BlockState> blocks,
                                    final Set<Identifier> visited) {
        // Encoding to JSON lets the walk find result states in any rule type; if encoding fails,
        // nothing is collected from this rule.
        MaterialRule.DIRECT_CODEC.encodeStart(ops, rule).result()
                .ifPresent(json -> collectStates(json, registries, ops, blocks, visited));
    }

    private static void collectStates(final JsonElement json, final HolderLookup.Provider registries,
                                      final RegistryOps<JsonElement> ops, final Set<BlockState> blocks,
                                      final Set<Identifier> visited) {
        if (json instanceof JsonObject obj) {
            for (final var e : obj.entrySet()) {
                // Only "result_state" values are parsed as states; every other value is searched
                // recursively.
                if (e.getKey().equals("result_state")) {
                    BlockState.CODEC.parse(ops, e.getValue()).result().ifPresent(blocks::add);
                } else {
                    collectStates(e.getValue(), registries, ops, blocks, visited);
                }
            }
        } else if (json instanceof JsonArray array) {
            array.forEach(e -> collectStates(e, registries, ops, blocks, visited));
        } else if (json instanceof JsonPrimitive prim && prim.isString()) {
            // a string may reference another registered rule by id
            final Identifier id = Identifier.tryParse(prim.getAsString());
            // Any string that parses as an id is looked up as a material rule; ids with no such
            // rule are skipped, and visited.add returns false for ids already followed.
            if (id != null && visited.add(id)) {
                registries.lookup(net.minecraft.core.registries.Registries.MATERIAL_RULE)
                        .flatMap(lookup -> lookup.get(ResourceKey.create(
                                net.minecraft.core.registries.Registries.MATERIAL_RULE, id)))
                        .ifPresent(ref -> collectRule(ref.value(), registries, ops, blocks, visited));
            }
        }
    }

    /** Whether a target rule can place a state in the given terrain blocks. */
    static boolean replacesTerrain(final net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest rule,
                                   final Set<BlockState> terrain) {
        // Random match tests are judged by the block or state they name, with their probability
        // ignored, so a rule that matches only sometimes still counts as matching.
        if (rule instanceof net.minecraft.world.level.levelgen.structure.templatesystem
                .RandomBlockMatchTest
                || rule instanceof net.minecraft.world.level.levelgen.structure.templatesystem
                .RandomBlockStateMatchTest) {
            final JsonElement json = net.minecraft.world.level.levelgen.structure.templatesystem
                    .RuleTest.CODEC.encodeStart(JsonOps.INSTANCE, rule).result().orElse(null);
            if (json instanceof JsonObject obj) {
                // A block-based test matches if any terrain state is of that block, whatever its
                // properties.
                if (obj.has("block")) {
                    final Block block = BuiltInRegistries.BLOCK.getValue(
                            Identifier.tryParse(obj.get("block").getAsString()));
                    return terrain.stream().anyMatch(state -> state.is(block));
                }
                final BlockState state = net.minecraft.world.level.block.state.BlockState.CODEC
                        .parse(JsonOps.INSTANCE, obj.get("block_state")).result().orElse(null);
                // If the state cannot be parsed, the rule is treated as matching.
                return state == null || terrain.contains(state);
            }
            // If the test cannot be encoded as a JSON object, the rule is also treated as
            // matching.
            return true;
        }
        // Other tests are run on each terrain state at the origin with a random fixed to seed 0,
        // so the result is the same on every call.
        final RandomSource random = RandomSource.create(0L);
        return terrain.stream()
                .anyMatch(state -> rule.test(state, BlockPos.ZERO, random));
    }

    /**
     * The terrain plus the non-ore states other features place into it (rock
     * blobs), grown over up to four rounds since blobs can host further blobs.
     */
    private static Set<BlockState> withRockBlobs(final Set<BlockState> terrain, final List<OreShape> shapes) {
        // Starts from a copy so the caller's terrain set is not changed.
        final Set<BlockState> blocks = new HashSet<>(terrain);
        boolean grew = true;
        // Stops after the first round with no growth, or after four rounds. For example, round one
        // adds a rock blob placed into stone, and round two adds a blob that can only be placed
        // into that first blob.
        for (int round = 0; grew && round < 4; round++) {
            grew = false;
            for (final OreShape shape : shapes) {
                for (int i = 0; i < shape.targets().size(); i++) {
                    final BlockState state = shape.targets().get(i);
                    // Only states with no resource family are added, so ore states never become
                    // hosts for other ores.
                    if (!blocks.contains(state)
                            && familyOf(state.getBlock().asItem()).isEmpty()
                            && replacesTerrain(shape.rules().get(i), blocks)) {
                        grew |= blocks.add(state);
                    }
                }
            }
        }
        return blocks;
    }

    private static void analyzeBiomes(final Set<Holder<Biome>> biomes, final HolderLookup.Provider registries,
                                      final Set<BlockState> terrain, final Map<Identifier, Accumulator> families) {
        // An empty biome set returns nothing, which also keeps the coverage division below from
        // dividing by zero.
        if (biomes.isEmpty()) {
            return;
        }
        final int step = GenerationStep.Decoration.UNDERGROUND_ORES.ordinal();

        // Count the biomes each feature appears in; its score is scaled by that coverage.
        final Map<PlacedFeature, Integer> biomeCount = new LinkedHashMap<>();
        for (final Holder<Biome> biome : biomes) {
            final List<HolderSet<PlacedFeature>> steps = biome.value().getGenerationSettings().features();
            // Feature lists are indexed by generation step ordinal; only the ore and underground
            // decoration steps are read.
            for (int s = 0; s < steps.size(); s++) {
                // Ores and underground decoration both contribute.
                if (s == step || s == GenerationStep.Decoration.UNDERGROUND_DECORATION.ordinal()) {
                    for (final Holder<PlacedFeature> feature : steps.get(s)) {
                        // Counts occurrences of each placed feature across the listed steps of all
                        // biomes.
                        biomeCount.merge(feature.value(), 1, Integer::sum);
                    }
                }
            }
        }

        final RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        final Map<PlacedFeature, OreShape> shapes = new LinkedHashMap<>();
        // Features with no readable ore shape are dropped here and contribute nothing.
        for (final PlacedFeature placed : biomeCount.keySet()) {
            oreShape(placed.feature().value(), ops).ifPresent(shape -> shapes.put(placed, shape));
        }
        // Hosts are grown from every shape, but ore states are excluded by withRockBlobs itself.
        final Set<BlockState> hosts = terrain == null ? null : withRockBlobs(terrain, List.copyOf(shapes.values()));

        for (final var s : shapes.entrySet()) {
            final PlacedFeature placed = s.getKey();
            // Targets whose rule cannot match any host are removed; with null hosts the shape is
            // used as read.
            final OreShape ore = hosts == null ? s.getValue() : s.getValue().replacing(hosts);
            // Fraction of the analysed biomes that list this feature, e.g. 50 of 100 gives 0.5.
            final double coverage = (double) biomeCount.get(placed) / biomes.size();
            // Average placements per chunk, and the chance a placement happens.
            double placements = 1.0D;
            double probability = 1.0D;
            // Count modifiers multiply the placements and rarity filters multiply the probability;
            // all other modifiers are ignored.
            for (final PlacementModifier modifier : placed.placement()) {
                if (modifier instanceof CountPlacement) {
                    placements *= averageCount(modifier);
                } else if (modifier instanceof RarityFilter) {
                    probability *= rarity(modifier);
                }
            }
            // For example, size 9 with a count of 0..20 (average 10), no rarity and coverage 0.5
            // gives 9 × 10 × 1 × 0.5 = 45.
            final double contribution = ore.size() * placements * probability * coverage;
            // Skips features that contribute nothing or whose targets were all gated out by the
            // host filter.
            if (contribution <= 0 || ore.targets().isEmpty()) {
                continue;
            }
            // a multi-target ore splits its contribution among its states
            final double perTarget = contribution / ore.targets().size();
            for (final BlockState target : ore.targets()) {
                final Item item = target.getBlock().asItem();
                // States with no item form cannot become variants and are skipped.
                if (item == Items.AIR) {
                    continue;
                }
                final Optional<Identifier> family = familyOf(item);
                // Non-ore states such as rock blobs are skipped; their share of the contribution
                // is simply not counted.
                if (family.isEmpty()) {
                    continue;
                }
                final Accumulator acc = families.computeIfAbsent(family.get(), k -> new Accumulator());
                acc.rawScore += perTarget;
                // Variants of the same item from different features add up.
                acc.variants.merge(item, perTarget, Double::sum);
            }
        }
    }

    /** An ore vein's shape: every state it places with the rule for each, and its size. */
    public record OreShape(List<BlockState> targets, List<net.minecraft.world.level.levelgen.structure.templatesystem
            .RuleTest> rules, double size) {
        /** Only the states placeable in the given terrain - the rest are gated out of this dimension. */
        public OreShape replacing(final Set<BlockState> terrain) {
            // Targets and rules are kept in step by index so each kept state keeps its own rule.
            final List<BlockState> states = new ArrayList<>();
            final List<net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest> kept
                    = new ArrayList<>();
            for (int i = 0; i < targets.size(); i++) {
                if (replacesTerrain(rules.get(i), terrain)) {
                    states.add(targets.get(i));
                    kept.add(rules.get(i));
                }
            }
            // The vein size is not changed when some of its targets are removed.
            return new OreShape(List.copyOf(states), List.copyOf(kept), size);
        }
    }

    /** A vein's placed states, each with its host rule, and its size - read raw for any ore-like feature. */
    public static Optional<OreShape> oreShape(final Feature feature, final RegistryOps<JsonElement> ops) {
        // Ore features expose their targets directly, so no JSON round trip is needed.
        if (feature instanceof AbstractOreFeature ore) {
            return Optional.of(new OreShape(
                    ore.targetStates().stream().map(net.minecraft.world.level.levelgen.feature
                            .BlockReplacement::state).toList(),
                    ore.targetStates().stream().map(net.minecraft.world.level.levelgen.feature
                            .BlockReplacement::target).toList(),
                    ore.size()));
        }
        final JsonElement json;
        try {
            // Any other feature is encoded through its codec; a failed encoding means it is not
            // treated as ore-like.
            json = Feature.DIRECT_CODEC.encodeStart(ops, feature).getOrThrow();
        } catch (final RuntimeException e) {
            return Optional.empty();
        }
        if (!(json instanceof JsonObject root)) {
            return Optional.empty();
        }
        // Reads fields from a nested "config" object if there is one, otherwise from the root.
        final JsonObject config = root.get("config") instanceof JsonObject c ? c : root;
        if (!(config.get("targets") instanceof JsonArray targets)) {
            return Optional.empty();
        }
        final List<BlockState> states = new ArrayList<>();
        final List<net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest> rules = new ArrayList<>();
        for (final JsonElement t : targets) {
            // Entries that are not objects or have no "state" are skipped, as are states that fail
            // to parse.
            if (!(t instanceof JsonObject target) || !target.has("state")) {
                continue;
            }
            final Optional<BlockState> state = BlockState.CODEC.parse(ops, target.get("state")).result();
            if (state.isPresent()) {
                states.add(state.get());
                // The rule is appended only when the state parsed, which keeps the two lists
                // parallel.
                rules.add(target.has("target")
                        // An unparseable rule reads as the always-true baseline.
                        ? net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest.CODEC
                                .parse(ops, target.get("target")).result()
                                .orElse(net.minecraft.world.level.levelgen.structure.templatesystem
                                        .AlwaysTrueTest.INSTANCE)
                        :
                        net.minecraft.world.level.levelgen.structure.templatesystem.AlwaysTrueTest.INSTANCE);
            }
        }
        // A "targets" array with no usable state means the feature is not treated as an ore.
        if (states.isEmpty()) {
            return Optional.empty();
        }
        final double size = config.get("size") instanceof JsonPrimitive p && p.isNumber() ? p.getAsDouble()
                : DEFAULT_VEIN_SIZE;
        return Optional.of(new OreShape(List.copyOf(states), List.copyOf(rules), size));
    }

    /**
     * Returns the midpoint of the count provider's range, e.g. 0..20 gives 10.0 and a constant 7
     * gives 7.0. A missing "count" or any codec failure gives 1.0.
     */
    private static double averageCount(final PlacementModifier modifier) {
        try {
            final JsonElement json = PlacementModifier.CODEC.encodeStart(JsonOps.INSTANCE, modifier).getOrThrow();
            final JsonElement count = json instanceof JsonObject obj ? obj.get("count") : null;
            if (count == null) {
                return 1.0D;
            }
            final var parsed = IntProviders.CODEC.parse(JsonOps.INSTANCE, count).getOrThrow();
            return (parsed.minInclusive() + parsed.maxInclusive()) / 2.0D;
        } catch (final RuntimeException e) {
            return 1.0D;
        }
    }

    /** Share of chunks a rarity modifier lets through - {@code 1/chance}. */
    private static double rarity(final PlacementModifier modifier) {
        // A chance of 4 gives 0.25. A missing chance, or a chance of zero or below (clamped to 1),
        // gives 1.0, as does any codec failure.
        try {
            final JsonElement json = PlacementModifier.CODEC.encodeStart(JsonOps.INSTANCE, modifier).getOrThrow();
            final int chance = json instanceof JsonObject obj && obj.has("chance")
                    ? obj.get("chance").getAsInt() : 1;
            return 1.0D / Math.max(1, chance);
        } catch (final RuntimeException e) {
            return 1.0D;
        }
    }

    private static void applyOverrides(final ServerLevel level, final List<ProfileOverride> overrides,
                                       final Map<Identifier, Accumulator> families) {
        // Overrides apply in list order, so a later one can replace an earlier share or Crusher
        // output, or add back an item that an earlier one disabled.
        for (final ProfileOverride o : overrides) {
            if (!o.appliesTo(level.dimension())) {
                continue;
            }
            // An unknown item id resolves to air, which is rejected with a warning.
            final Item item = BuiltInRegistries.ITEM.getValue(o.resource());
            if (item == Items.AIR) {
                PrisaRo.LOGGER.warn(
                        "Dimensional miner resource override references unknown item {}", o.resource());
                continue;
            }
            // A disabled item is removed from every family, and any family left empty is removed
            // with it.
            if (!o.enabled()) {
                // a disabled resource is removed from every family
                families.values().forEach(acc -> acc.variants.remove(item));
                families.values().removeIf(acc -> acc.variants.isEmpty());
                continue;
            }
            // An explicit family takes precedence over the one derived from the item.
            Optional<Identifier> key = o.family().or(() -> familyOf(item));
            if (key.isEmpty()) {
                // ensure there's always a key, even if the item is not recognised
                // as an ore.
                key = Optional.of(BuiltInRegistries.ITEM.getKey(item));
            }
            // adding a resource to a family not present here requires 'dimension'
            if (o.dimension().isEmpty() && !families.containsKey(key.get())) {
                PrisaRo.LOGGER.warn(
                        "Override for {} adds a resource without 'dimension'; ignored.", o.resource());
                continue;
            }
            final Accumulator acc = families.computeIfAbsent(key.get(), k -> new Accumulator());
            // An existing variant keeps its accumulated weight; a new variant starts at 1.0.
            acc.variants.merge(item, 1.0D, (a, b) -> a);
            o.weight().ifPresent(w -> acc.share = w);
            // A Crusher output id that resolves to air is silently ignored, and recipe resolution
            // is used instead.
            final java.util.Optional<Item> crusherOutput = o.crusherOutput()
                    .map(BuiltInRegistries.ITEM::getValue).filter(i -> i != Items.AIR);
            crusherOutput.ifPresent(i -> acc.crusherOutput = i);
        }
    }
}

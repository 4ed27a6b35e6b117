// Stand-in for Minecraft's vanilla world-generation data (ore features, the biomes' features and spawns, the noise settings' materials), written for the stand-in launcher.
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.WeightedList;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.AbstractOreFeature;
import net.minecraft.world.level.levelgen.feature.BlockReplacement;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.ScatteredOreFeature;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.RarityFilter;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;

/**
 * The vanilla worldgen a dimension's resource analysis reads: ore features (registered under
 * {@code minecraft:ore_*} when this class loads, at the host's bootstrap), each dimension's one
 * biome with its placed ores in the UNDERGROUND_ORES step and its monster spawns, and the
 * materials its noise settings place (the default stone and the rule's other blocks).
 */
final class VanillaWorldgen {
    private static final Map<ResourceKey<Level>, List<Holder<PlacedFeature>>> ORES = new HashMap<>();

    static {
        overworld("ore_coal", 17, 20, 1, Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE);
        overworld("ore_iron", 9, 10, 1, Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE);
        overworld("ore_copper", 10, 16, 1, Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE);
        overworld("ore_gold", 9, 4, 1, Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE);
        overworld("ore_redstone", 8, 4, 1, Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE);
        overworld("ore_lapis", 7, 2, 1, Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE);
        overworld("ore_diamond", 4, 7, 2, Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE);
        overworld("ore_emerald", 3, 6, 4, Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE);
        nether("ore_quartz", new OreFeature(List.of(replace(Blocks.NETHERRACK, Blocks.NETHER_QUARTZ_ORE)), 14, 0.0F), 16, 1);
        nether("ore_gold_nether", new OreFeature(List.of(replace(Blocks.NETHERRACK, Blocks.NETHER_GOLD_ORE)), 10, 0.0F), 10, 1);
        nether("ore_ancient_debris", new ScatteredOreFeature(List.of(replace(Blocks.NETHERRACK, Blocks.ANCIENT_DEBRIS)), 2, 1.0F), 1, 1);
    }

    private VanillaWorldgen() {
    }

    /** The dimension's biome: its placed ores and, in the overworld, its monster and animal spawns. */
    static Biome biome(ResourceKey<Level> level) {
        List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            steps.add(HolderSet.direct(step == GenerationStep.Decoration.UNDERGROUND_ORES
                    ? ORES.getOrDefault(level, List.of()) : List.of()));
        }
        Map<MobCategory, WeightedList<MobSpawnSettings.SpawnerData>> spawns = level != Level.OVERWORLD ? Map.of() : Map.of(
                MobCategory.MONSTER, WeightedList.<MobSpawnSettings.SpawnerData>builder()
                        .add(new MobSpawnSettings.SpawnerData(EntityTypes.ZOMBIE, 4, 4), 100)
                        .add(new MobSpawnSettings.SpawnerData(EntityTypes.SPIDER, 4, 4), 100)
                        .add(new MobSpawnSettings.SpawnerData(EntityTypes.CREEPER, 4, 4), 100).build(),
                MobCategory.CREATURE, WeightedList.<MobSpawnSettings.SpawnerData>builder()
                        .add(new MobSpawnSettings.SpawnerData(EntityTypes.COW, 4, 4), 8).build());
        return new Biome(new BiomeGenerationSettings(steps), new MobSpawnSettings(spawns));
    }

    /** The dimension's noise settings: its stone by default; the overworld's rule also places deepslate, grass and dirt. */
    static NoiseGeneratorSettings noise(ResourceKey<Level> level, Block stone) {
        List<MaterialRule> rules = new ArrayList<>();
        if (level == Level.OVERWORLD) {
            List.of(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DEEPSLATE)
                    .forEach(block -> rules.add(new MaterialRule.Block(block.defaultBlockState())));
        }
        rules.add(new MaterialRule.Block(stone.defaultBlockState()));
        return new NoiseGeneratorSettings(stone.defaultBlockState(), Holder.direct(new MaterialRule.Sequence(rules)));
    }

    /** An overworld ore: in stone, and its deepslate variant in deepslate. */
    private static void overworld(String id, int size, int count, int rarity, Block ore, Block deepslateOre) {
        add(Level.OVERWORLD, id, new OreFeature(List.of(replace(Blocks.STONE, ore), replace(Blocks.DEEPSLATE, deepslateOre)),
                size, 0.0F), count, rarity);
    }

    private static void nether(String id, AbstractOreFeature feature, int count, int rarity) {
        add(Level.NETHER, id, feature, count, rarity);
    }

    /** Registers the feature and places it {@code count} times per chunk in one of {@code rarity} chunks. */
    private static void add(ResourceKey<Level> level, String id, Feature<?> feature, int count, int rarity) {
        Holder<Feature<?>> holder = Registry.registerForHolder(BuiltInRegistries.FEATURE, Identifier.withDefaultNamespace(id), feature);
        List<PlacementModifier> placement = new ArrayList<>(List.of(new CountPlacement(ConstantInt.of(count))));
        if (rarity > 1) placement.add(new RarityFilter(rarity));
        ORES.computeIfAbsent(level, key -> new ArrayList<>()).add(Holder.direct(new PlacedFeature(holder, placement)));
    }

    private static BlockReplacement replace(Block host, Block ore) {
        return new BlockReplacement(new BlockMatchTest(host), ore.defaultBlockState());
    }
}

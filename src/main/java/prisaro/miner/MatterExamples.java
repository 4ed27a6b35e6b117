/*
 * Lists preset example items for the UI as families of related items for each of three dimensions;
 * of picks the list for a dimension key, and any dimension other than the Nether or End gets the
 * Overworld lists.
 */
package prisaro.miner;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * UI preset example items per dimension, grouped into families.
 */
public final class MatterExamples {

    private MatterExamples() {
    }

    /**
     * Six families; the terracotta family is plain terracotta followed by the items of
     * DYED_TERRACOTTA in the order asList returns them.
     */
    public static final List<List<Item>> OVERWORLD = List.of(
        List.of(Items.STONE, Items.COBBLESTONE, Items.GRANITE, Items.DIORITE, Items.ANDESITE,
            Items.STONE_BRICKS, Items.SMOOTH_STONE, Items.POLISHED_GRANITE,
            Items.POLISHED_DIORITE, Items.POLISHED_ANDESITE),
        List.of(Items.DEEPSLATE, Items.COBBLED_DEEPSLATE, Items.POLISHED_DEEPSLATE,
            Items.DEEPSLATE_BRICKS, Items.DEEPSLATE_TILES),
        List.of(Items.DIRT, Items.GRASS_BLOCK),
        List.of(Items.SAND, Items.RED_SAND),
        Stream.concat(Stream.of(Items.TERRACOTTA),
            Items.DYED_TERRACOTTA.asList().stream()).toList(),
        List.of(Items.IRON_ORE, Items.COPPER_ORE, Items.COAL_ORE, Items.GOLD_ORE,
            Items.REDSTONE_ORE, Items.LAPIS_ORE, Items.DIAMOND_ORE, Items.EMERALD_ORE));

    /**
     * Six families, each built with List.of, so neither the outer list nor any family can be
     * modified.
     */
    public static final List<List<Item>> NETHER = List.of(
        List.of(Items.NETHERRACK, Items.CRIMSON_NYLIUM, Items.WARPED_NYLIUM, Items.MAGMA_BLOCK),
        List.of(Items.BASALT, Items.POLISHED_BASALT, Items.SMOOTH_BASALT, Items.BLACKSTONE,
            Items.POLISHED_BLACKSTONE),
        List.of(Items.GLOWSTONE),
        List.of(Items.SOUL_SAND, Items.SOUL_SOIL),
        List.of(Items.NETHER_BRICKS, Items.CRACKED_NETHER_BRICKS, Items.CHISELED_NETHER_BRICKS),
        List.of(Items.NETHER_QUARTZ_ORE, Items.NETHER_GOLD_ORE, Items.ANCIENT_DEBRIS));

    public static final List<List<Item>> END = List.of(
        List.of(Items.END_STONE, Items.END_STONE_BRICKS),
        List.of(Items.PURPUR_BLOCK, Items.PURPUR_PILLAR));

    /**
     * Compares with ==, so only the same key objects as Level.NETHER and Level.END select those
     * lists; every other key, including any added dimension, returns OVERWORLD.
     */
    public static List<List<Item>> of(ResourceKey<Level> dimension) {
        if (dimension == Level.NETHER) return NETHER;
        if (dimension == Level.END) return END;
        return OVERWORLD;
    }
}

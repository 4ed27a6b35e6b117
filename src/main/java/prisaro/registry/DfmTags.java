/*
 * Declares tag keys for blocks, items, dimension types and entity types, grouped in nested holder
 * classes. A TagKey only names a tag: its members come from data-pack tag files, and a key with no
 * file behaves as an empty tag, so membership tests on it return false. Blocks and Entities each
 * build keys in the mod namespace through their own private helper bound to one registry, while
 * Items builds conventional c: keys on demand.
 */
package prisaro.registry;

import prisaro.PrisaRo;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;

/** Tags do mod, mais tags convencionais c:* para interop. */
public final class DfmTags {

    private DfmTags() {}

    /** Tags de blocos da corrupcao. */
    public static final class Blocks {
        /**
         * Each constant is created once when Blocks is first loaded; Java loads the nested classes
         * independently, so touching one group does not initialize the others.
         */
        public static final TagKey<Block> CORRUPTION_BLACKLIST = tag("corruption_blacklist");

        public static final TagKey<Block> CORRUPTIBLE_STONE = tag("corruptible_stone");

        public static final TagKey<Block> CORRUPTIBLE_TERRACOTTA = tag("corruptible_terracotta");
        public static final TagKey<Block> CORRUPTIBLE_DIRT = tag("corruptible_dirt");
        public static final TagKey<Block> CORRUPTIBLE_GRASS = tag("corruptible_grass");

        public static final TagKey<Block> CORRUPTIBLE_FLOWERS = tag("corruptible_flowers");
        public static final TagKey<Block> CORRUPTED_TERRAIN = tag("corrupted_terrain");

        public static final TagKey<Block> CORRUPTIBLE_SEDIMENT = tag("corruptible_sediment");
        public static final TagKey<Block> CORRUPTIBLE_WEEDS = tag("corruptible_weeds");

        public static final TagKey<Block> CORRUPTION_GROUND = tag("corruption_ground");

        /** Tree blocks: corruptible logs, wood and vines become the Corrupted wood family. */
        public static final TagKey<Block> CORRUPTED_LOGS = tag("corrupted_logs");
        public static final TagKey<Block> CORRUPTIBLE_LOGS = tag("corruptible_logs");
        public static final TagKey<Block> CORRUPTIBLE_WOOD = tag("corruptible_wood");
        public static final TagKey<Block> CORRUPTIBLE_STRIPPED_LOGS = tag("corruptible_stripped_logs");
        public static final TagKey<Block> CORRUPTIBLE_STRIPPED_WOOD = tag("corruptible_stripped_wood");
        public static final TagKey<Block> CORRUPTIBLE_LEAVES = tag("corruptible_leaves");
        public static final TagKey<Block> CORRUPTIBLE_VINES = tag("corruptible_vines");

        /** Two-block weeds whose lower half becomes corrupted tall grass. */
        public static final TagKey<Block> CORRUPTIBLE_TALL_WEEDS = tag("corruptible_tall_weeds");

        /**
         * The key is bound to the block registry, so the same path used in Entities.tag yields a
         * different, non-interchangeable key.
         */
        private static TagKey<Block> tag(String path) {
            return TagKey.create(Registries.BLOCK, PrisaRo.id(path));
        }

        private Blocks() {}
    }

    /** Item tags convencionais (c:*). */
    public static final class Items {
        /** Tag de item c:&lt;path&gt;. */
        public static TagKey<Item> common(String path) {
            // Builds a new key on every call in the shared "c" namespace, for example
            // common("ingots/copper") gives c:ingots/copper, so callers matching against it see
            // whatever other mods put in that tag.
            return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path));
        }

        private Items() {}
    }

    /** Dimension-type tags. */
    public static final class DimensionTypes {
        /** Dimension-types que bloqueiam a corrupcao. */
        public static final TagKey<DimensionType> CORRUPTION_BLOCKED = TagKey.create(Registries.DIMENSION_TYPE,
                PrisaRo.id("corruption_blocked"));

        private DimensionTypes() {}
    }

    /** Entity tags do mod. */
    public static final class Entities {
        /**
         * These keys compare against entity types, not entity instances, so checks go through an
         * entity's type.
         */
        public static final TagKey<EntityType<?>> BLIGHT_LIGHT_BYPASS_ELIGIBLE = tag("blight_light_bypass_eligible");
        public static final TagKey<EntityType<?>> BLIGHT_SPAWN_BLACKLIST = tag("blight_spawn_blacklist");
        public static final TagKey<EntityType<?>> CORRUPTED_WATER_HEAL_BLACKLIST = tag("corrupted_water_heal_blacklist");
        public static final TagKey<EntityType<?>> CORRUPTED_WATER_HEART_HEAL = tag("corrupted_water_heart_heal");

        /**
         * Mirrors Blocks.tag but binds to the entity-type registry.
         */
        private static TagKey<EntityType<?>> tag(String path) {
            return TagKey.create(Registries.ENTITY_TYPE, PrisaRo.id(path));
        }

        private Entities() {}
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.Items (host API), written from the mod's callers.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** The vanilla items the mod names, registered into BuiltInRegistries.ITEM with "minecraft:" ids at class init. */
public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item ANCIENT_DEBRIS = registerBlock(Blocks.ANCIENT_DEBRIS);
    public static final Item ANDESITE = registerBlock(Blocks.ANDESITE);
    public static final Item BARRIER = registerBlock(Blocks.BARRIER);
    public static final Item BASALT = registerBlock(Blocks.BASALT);
    public static final Item BLACKSTONE = registerBlock(Blocks.BLACKSTONE);
    public static final Item BLAST_FURNACE = registerBlock(Blocks.BLAST_FURNACE);
    public static final Item CALCITE = registerBlock(Blocks.CALCITE);
    public static final Item CHISELED_NETHER_BRICKS = registerBlock(Blocks.CHISELED_NETHER_BRICKS);
    public static final Item CHISELED_STONE_BRICKS = registerBlock(Blocks.CHISELED_STONE_BRICKS);
    public static final Item COAL_ORE = registerBlock(Blocks.COAL_ORE);
    public static final Item COARSE_DIRT = registerBlock(Blocks.COARSE_DIRT);
    public static final Item COBBLED_DEEPSLATE = registerBlock(Blocks.COBBLED_DEEPSLATE);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item COBBLESTONE_STAIRS = registerBlock(Blocks.COBBLESTONE_STAIRS);
    public static final Item COPPER_ORE = registerBlock(Blocks.COPPER_ORE);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item CRACKED_NETHER_BRICKS = registerBlock(Blocks.CRACKED_NETHER_BRICKS);
    public static final Item CRACKED_STONE_BRICKS = registerBlock(Blocks.CRACKED_STONE_BRICKS);
    public static final Item CRIMSON_NYLIUM = registerBlock(Blocks.CRIMSON_NYLIUM);
    public static final Item CRYING_OBSIDIAN = registerBlock(Blocks.CRYING_OBSIDIAN);
    public static final Item DEEPSLATE = registerBlock(Blocks.DEEPSLATE);
    public static final Item DEEPSLATE_BRICKS = registerBlock(Blocks.DEEPSLATE_BRICKS);
    public static final Item DEEPSLATE_COAL_ORE = registerBlock(Blocks.DEEPSLATE_COAL_ORE);
    public static final Item DEEPSLATE_COPPER_ORE = registerBlock(Blocks.DEEPSLATE_COPPER_ORE);
    public static final Item DEEPSLATE_DIAMOND_ORE = registerBlock(Blocks.DEEPSLATE_DIAMOND_ORE);
    public static final Item DEEPSLATE_EMERALD_ORE = registerBlock(Blocks.DEEPSLATE_EMERALD_ORE);
    public static final Item DEEPSLATE_GOLD_ORE = registerBlock(Blocks.DEEPSLATE_GOLD_ORE);
    public static final Item DEEPSLATE_IRON_ORE = registerBlock(Blocks.DEEPSLATE_IRON_ORE);
    public static final Item DEEPSLATE_LAPIS_ORE = registerBlock(Blocks.DEEPSLATE_LAPIS_ORE);
    public static final Item DEEPSLATE_REDSTONE_ORE = registerBlock(Blocks.DEEPSLATE_REDSTONE_ORE);
    public static final Item DEEPSLATE_TILES = registerBlock(Blocks.DEEPSLATE_TILES);
    public static final Item DIAMOND_ORE = registerBlock(Blocks.DIAMOND_ORE);
    public static final Item DIORITE = registerBlock(Blocks.DIORITE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item DRAGON_EGG = registerBlock(Blocks.DRAGON_EGG);
    public static final Item EMERALD_ORE = registerBlock(Blocks.EMERALD_ORE);
    public static final Item END_STONE = registerBlock(Blocks.END_STONE);
    public static final Item END_STONE_BRICKS = registerBlock(Blocks.END_STONE_BRICKS);
    public static final Item FURNACE = registerBlock(Blocks.FURNACE);
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item GLOWSTONE = registerBlock(Blocks.GLOWSTONE);
    public static final Item GOLD_ORE = registerBlock(Blocks.GOLD_ORE);
    public static final Item GRANITE = registerBlock(Blocks.GRANITE);
    public static final Item GRASS_BLOCK = registerBlock(Blocks.GRASS_BLOCK);
    public static final Item GRAVEL = registerBlock(Blocks.GRAVEL);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item IRON_ORE = registerBlock(Blocks.IRON_ORE);
    public static final Item KELP = registerBlock(Blocks.KELP);
    public static final Item LAPIS_ORE = registerBlock(Blocks.LAPIS_ORE);
    public static final Item MAGMA_BLOCK = registerBlock(Blocks.MAGMA_BLOCK);
    public static final Item MOSSY_COBBLESTONE = registerBlock(Blocks.MOSSY_COBBLESTONE);
    public static final Item MOSSY_STONE_BRICKS = registerBlock(Blocks.MOSSY_STONE_BRICKS);
    public static final Item MOSSY_STONE_BRICK_STAIRS = registerBlock(Blocks.MOSSY_STONE_BRICK_STAIRS);
    public static final Item NETHERRACK = registerBlock(Blocks.NETHERRACK);
    public static final Item NETHER_BRICKS = registerBlock(Blocks.NETHER_BRICKS);
    public static final Item NETHER_BRICK_SLAB = registerBlock(Blocks.NETHER_BRICK_SLAB);
    public static final Item NETHER_BRICK_STAIRS = registerBlock(Blocks.NETHER_BRICK_STAIRS);
    public static final Item NETHER_GOLD_ORE = registerBlock(Blocks.NETHER_GOLD_ORE);
    public static final Item NETHER_QUARTZ_ORE = registerBlock(Blocks.NETHER_QUARTZ_ORE);
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
    public static final Item PISTON = registerBlock(Blocks.PISTON);
    public static final Item POLISHED_ANDESITE = registerBlock(Blocks.POLISHED_ANDESITE);
    public static final Item POLISHED_BASALT = registerBlock(Blocks.POLISHED_BASALT);
    public static final Item POLISHED_BLACKSTONE = registerBlock(Blocks.POLISHED_BLACKSTONE);
    public static final Item POLISHED_BLACKSTONE_BRICKS = registerBlock(Blocks.POLISHED_BLACKSTONE_BRICKS);
    public static final Item POLISHED_DEEPSLATE = registerBlock(Blocks.POLISHED_DEEPSLATE);
    public static final Item POLISHED_DIORITE = registerBlock(Blocks.POLISHED_DIORITE);
    public static final Item POLISHED_GRANITE = registerBlock(Blocks.POLISHED_GRANITE);
    public static final Item PURPUR_BLOCK = registerBlock(Blocks.PURPUR_BLOCK);
    public static final Item PURPUR_PILLAR = registerBlock(Blocks.PURPUR_PILLAR);
    public static final Item PURPUR_SLAB = registerBlock(Blocks.PURPUR_SLAB);
    public static final Item PURPUR_STAIRS = registerBlock(Blocks.PURPUR_STAIRS);
    public static final Item RED_SAND = registerBlock(Blocks.RED_SAND);
    public static final Item REDSTONE_ORE = registerBlock(Blocks.REDSTONE_ORE);
    /**
     * A plain block item for the standing torch only here, while vanilla uses a standing-and-wall
     * item so the torch can also be placed on a wall.
     */
    public static final Item REDSTONE_TORCH = registerBlock(Blocks.REDSTONE_TORCH);
    public static final Item SAND = registerBlock(Blocks.SAND);
    public static final Item SEAGRASS = registerBlock(Blocks.SEAGRASS);
    public static final Item SMOOTH_BASALT = registerBlock(Blocks.SMOOTH_BASALT);
    public static final Item SMOOTH_STONE = registerBlock(Blocks.SMOOTH_STONE);
    public static final Item SMOOTH_STONE_SLAB = registerBlock(Blocks.SMOOTH_STONE_SLAB);
    public static final Item SOUL_SAND = registerBlock(Blocks.SOUL_SAND);
    public static final Item SOUL_SOIL = registerBlock(Blocks.SOUL_SOIL);
    public static final Item SPONGE = registerBlock(Blocks.SPONGE);
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item STONE_BRICKS = registerBlock(Blocks.STONE_BRICKS);
    public static final Item STONE_BRICK_STAIRS = registerBlock(Blocks.STONE_BRICK_STAIRS);
    public static final Item STONE_SLAB = registerBlock(Blocks.STONE_SLAB);
    public static final Item STONE_BRICK_SLAB = registerBlock(Blocks.STONE_BRICK_SLAB);
    public static final Item VINE = registerBlock(Blocks.VINE);
    public static final Item TERRACOTTA = registerBlock(Blocks.TERRACOTTA);
    public static final Item WARPED_NYLIUM = registerBlock(Blocks.WARPED_NYLIUM);
    public static final Item WET_SPONGE = registerBlock(Blocks.WET_SPONGE);
    public static final DyedItems DYED_TERRACOTTA = new DyedItems(color -> registerBlock(Blocks.DYED_TERRACOTTA.pick(color)));
    /**
     * Beef and cooked beef are plain items here with no food component, unlike vanilla, where both
     * can be eaten.
     */
    public static final Item BEEF = registerItem("beef");
    public static final Item BOOK = registerItem("book");
    public static final Item CHARCOAL = registerItem("charcoal");
    public static final Item COAL = registerItem("coal");
    public static final Item COOKED_BEEF = registerItem("cooked_beef");
    public static final Item COPPER_INGOT = registerItem("copper_ingot");
    public static final Item DIAMOND = registerItem("diamond");
    public static final Item EMERALD = registerItem("emerald");
    /**
     * A plain item here, so it cannot be thrown, unlike vanilla's bottle of enchanting.
     */
    public static final Item EXPERIENCE_BOTTLE = registerItem("experience_bottle");
    public static final Item GLASS_BOTTLE = registerItem("glass_bottle");
    public static final Item GOLD_INGOT = registerItem("gold_ingot");
    public static final Item GOLD_NUGGET = registerItem("gold_nugget");
    public static final Item IRON_INGOT = registerItem("iron_ingot");
    public static final Item IRON_NUGGET = registerItem("iron_nugget");
    public static final Item NAUTILUS_SHELL = registerItem("nautilus_shell");
    public static final Item NETHERITE_SCRAP = registerItem("netherite_scrap");
    public static final Item RAW_COPPER = registerItem("raw_copper");
    public static final Item RAW_GOLD = registerItem("raw_gold");
    public static final Item RAW_IRON = registerItem("raw_iron");
    public static final Item STICK = registerItem("stick");
    /**
     * A plain item here that places nothing, unlike vanilla, where redstone dust places redstone
     * wire.
     */
    public static final Item REDSTONE = registerItem("redstone");
    public static final Item LAPIS_LAZULI = registerItem("lapis_lazuli");
    public static final Item QUARTZ = registerItem("quartz");
    public static final Item ENDER_EYE = registerItem("ender_eye");
    /**
     * Shears, the diamond sword and the stone pickaxe are plain items here that only stack to 1,
     * with no durability or tool behaviour, unlike vanilla, where they wear down and act as tools.
     */
    public static final Item SHEARS = registerItem("shears", Item::new, new Item.Properties().stacksTo(1));
    /**
     * A plain item here, so using it throws nothing, unlike vanilla's ender pearl.
     */
    public static final Item ENDER_PEARL = registerItem("ender_pearl", Item::new, new Item.Properties().stacksTo(16));
    public static final Item DIAMOND_SWORD = registerItem("diamond_sword", Item::new, new Item.Properties().stacksTo(1));
    public static final Item STONE_PICKAXE = registerItem("stone_pickaxe", Item::new, new Item.Properties().stacksTo(1));
    public static final Item BUCKET = registerItem("bucket", p -> new BucketItem(Fluids.EMPTY, p), new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = registerItem("water_bucket", p -> new BucketItem(Fluids.WATER, p),
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = registerItem("lava_bucket", p -> new BucketItem(Fluids.LAVA, p),
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    /**
     * A plain item here that cannot be drunk, unlike vanilla's milk bucket, which clears status
     * effects.
     */
    public static final Item MILK_BUCKET = registerItem("milk_bucket", Item::new,
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));

    static {
        // Named only by the data (the tank_container recipes): the sixteen concrete powders and concretes.
        for (DyeColor color : DyeColor.values()) {
            // Plain items here, not block items as in vanilla, so these concrete powder and
            // concrete stacks cannot be placed.
            registerItem(color.getName() + "_concrete_powder");
            registerItem(color.getName() + "_concrete");
        }
    }

    private Items() {
    }

    private static Item registerBlock(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return registerItem(id.getPath(), p -> new BlockItem(block, p), new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item registerItem(String name) {
        return registerItem(name, Item::new, new Item.Properties());
    }

    private static Item registerItem(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** One item per dye colour (the sixteen dyed terracottas). */
    public static final class DyedItems {
        private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

        private DyedItems(Function<DyeColor, Item> factory) {
            for (DyeColor color : DyeColor.values()) items.put(color, factory.apply(color));
        }

        public Item pick(DyeColor color) {
            return items.get(color);
        }

        public List<Item> asList() {
            return List.copyOf(items.values());
        }
    }
}

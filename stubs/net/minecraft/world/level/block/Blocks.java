// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod and the stand-in host name, registered under minecraft ids. */
public final class Blocks {
    /**
     * Builds and registers each listed block under the minecraft namespace as the class loads.
     * Each field calls register, which makes the key, stamps it on the properties with setId and
     * registers the block at once. So field order is registration order, and a stair's base block
     * must sit in a field above it, as PALE_OAK_PLANKS does for PALE_OAK_STAIRS. Most blocks are
     * plain Block or RotatedPillarBlock with bare Properties.of(), so they lack the vanilla
     * block's own class and settings.
     */
    public static final Block AIR = register("air", Block::new, Properties.of().air().noCollision().replaceable());
    public static final Block STONE = simple("stone");
    public static final Block DIORITE = simple("diorite");
    /**
     * A plain Block here, so it never spreads or turns to dirt, unlike vanilla's grass block,
     * which does this on random ticks.
     */
    public static final Block GRASS_BLOCK = simple("grass_block");
    public static final Block DIRT = simple("dirt");
    public static final Block COARSE_DIRT = simple("coarse_dirt");
    public static final Block OAK_PLANKS = simple("oak_planks");
    public static final Block PALE_OAK_PLANKS = simple("pale_oak_planks");
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().noCollision().replaceable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            Properties.of().noCollision().replaceable().lightLevel(state -> 15));
    /**
     * Sand and gravel are plain Blocks in this stub and stay put, unlike vanilla, where both fall
     * when unsupported.
     */
    public static final Block SAND = simple("sand");
    public static final Block GRAVEL = simple("gravel");
    public static final Block GOLD_ORE = simple("gold_ore");
    public static final Block DEEPSLATE_GOLD_ORE = simple("deepslate_gold_ore");
    public static final Block IRON_ORE = simple("iron_ore");
    public static final Block DEEPSLATE_IRON_ORE = simple("deepslate_iron_ore");
    public static final Block COAL_ORE = simple("coal_ore");
    public static final Block DEEPSLATE_COAL_ORE = simple("deepslate_coal_ore");
    public static final Block NETHER_GOLD_ORE = simple("nether_gold_ore");
    public static final Block OAK_LOG = log("oak_log");
    public static final Block PALE_OAK_LOG = log("pale_oak_log");
    public static final Block PALE_OAK_WOOD = log("pale_oak_wood");
    public static final Block STRIPPED_PALE_OAK_LOG = log("stripped_pale_oak_log");
    public static final Block STRIPPED_PALE_OAK_WOOD = log("stripped_pale_oak_wood");
    public static final Block OAK_LEAVES = leaves("oak_leaves", 0.0F);
    public static final Block PALE_OAK_LEAVES = leaves("pale_oak_leaves", 0.02F);
    public static final Block GLASS = register("glass", Block::new, Properties.of().isValidSpawn((state, level, pos, type) -> false));
    public static final Block LAPIS_ORE = simple("lapis_ore");
    public static final Block DEEPSLATE_LAPIS_ORE = simple("deepslate_lapis_ore");
    public static final Block SANDSTONE = simple("sandstone");
    public static final Block SHORT_GRASS = register("short_grass", TallGrassBlock::new, Properties.of().noCollision().replaceable());
    public static final Block FERN = register("fern", TallGrassBlock::new, Properties.of().noCollision().replaceable());
    public static final Block SEAGRASS = register("seagrass", SeagrassBlock::new, Properties.of().noCollision().replaceable());
    public static final Block TALL_SEAGRASS = register("tall_seagrass", TallSeagrassBlock::new, Properties.of().noCollision().replaceable());
    public static final Block POPPY = register("poppy", Block::new, Properties.of().noCollision());
    public static final Block WITHER_ROSE = register("wither_rose", Block::new, Properties.of().noCollision());
    public static final Block FIRE = register("fire", FireBlock::new, Properties.of().noCollision().replaceable().lightLevel(state -> 15));
    public static final Block CHEST = register("chest", ChestBlock::new, Properties.of());
    public static final Block DIAMOND_ORE = simple("diamond_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = simple("deepslate_diamond_ore");
    /**
     * Wheat has no randomTicks here, so it never grows on its own, unlike vanilla's crop.
     */
    public static final Block WHEAT = register("wheat", CropBlock::new, Properties.of().noCollision());
    public static final Block FARMLAND = register("farmland", FarmlandBlock::new, Properties.of().randomTicks());
    public static final Block REDSTONE_ORE = simple("redstone_ore");
    public static final Block DEEPSLATE_REDSTONE_ORE = simple("deepslate_redstone_ore");
    /**
     * No randomTicks, so sugar cane never grows here, unlike vanilla.
     */
    public static final Block SUGAR_CANE = register("sugar_cane", SugarCaneBlock::new, Properties.of().noCollision());
    public static final Block NETHERRACK = simple("netherrack");
    public static final Block VINE = register("vine", VineBlock::new, Properties.of().noCollision().replaceable());
    public static final Block EMERALD_ORE = simple("emerald_ore");
    public static final Block DEEPSLATE_EMERALD_ORE = simple("deepslate_emerald_ore");
    public static final Block END_STONE = simple("end_stone");
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new, Properties.of());
    public static final Block NETHER_QUARTZ_ORE = simple("nether_quartz_ore");
    public static final DyedBlockSet DYED_TERRACOTTA = new DyedBlockSet(color -> simple(color.getName() + "_terracotta"));
    public static final Block TERRACOTTA = simple("terracotta");
    public static final Block TALL_GRASS = register("tall_grass", DoublePlantBlock::new, Properties.of().noCollision().replaceable());
    public static final DyedBlockSet GLAZED_TERRACOTTA = new DyedBlockSet(color -> simple(color.getName() + "_glazed_terracotta"));
    public static final Block KELP = register("kelp", KelpBlock::new, Properties.of().noCollision().randomTicks());
    public static final Block KELP_PLANT = register("kelp_plant", KelpPlantBlock::new, Properties.of().noCollision());
    public static final Block ANCIENT_DEBRIS = simple("ancient_debris");
    public static final Block PALE_OAK_STAIRS = register("pale_oak_stairs", p -> new StairBlock(PALE_OAK_PLANKS.defaultBlockState(), p),
            Properties.of());
    public static final Block PALE_OAK_SLAB = register("pale_oak_slab", SlabBlock::new, Properties.of());
    public static final Block PALE_OAK_FENCE = register("pale_oak_fence", FenceBlock::new, Properties.of());
    public static final Block PALE_OAK_FENCE_GATE = register("pale_oak_fence_gate", p -> new FenceGateBlock(WoodType.PALE_OAK, p),
            Properties.of());
    public static final Block PALE_OAK_DOOR = register("pale_oak_door", p -> new DoorBlock(BlockSetType.PALE_OAK, p), Properties.of());
    public static final Block PALE_OAK_TRAPDOOR = register("pale_oak_trapdoor", p -> new TrapDoorBlock(BlockSetType.PALE_OAK, p),
            Properties.of());
    public static final Block PALE_OAK_PRESSURE_PLATE = register("pale_oak_pressure_plate",
            p -> new PressurePlateBlock(BlockSetType.PALE_OAK, p), Properties.of().noCollision());
    public static final Block PALE_OAK_BUTTON = register("pale_oak_button", p -> new ButtonBlock(BlockSetType.PALE_OAK, 30, p),
            Properties.of().noCollision());
    public static final Block PALE_OAK_SIGN = register("pale_oak_sign", p -> new StandingSignBlock(WoodType.PALE_OAK, p),
            Properties.of().noCollision());
    public static final Block PALE_OAK_WALL_SIGN = register("pale_oak_wall_sign", p -> new WallSignBlock(WoodType.PALE_OAK, p),
            Properties.of().noCollision());
    public static final Block PALE_OAK_HANGING_SIGN = register("pale_oak_hanging_sign",
            p -> new CeilingHangingSignBlock(WoodType.PALE_OAK, p), Properties.of().noCollision());
    public static final Block PALE_OAK_WALL_HANGING_SIGN = register("pale_oak_wall_hanging_sign",
            p -> new WallHangingSignBlock(WoodType.PALE_OAK, p), Properties.of().noCollision());
    public static final Block PALE_OAK_SHELF = register("pale_oak_shelf", ShelfBlock::new, Properties.of());
    public static final Block DEEPSLATE = simple("deepslate");
    public static final Block DEEPSLATE_COPPER_ORE = simple("deepslate_copper_ore");
    public static final Block COPPER_ORE = simple("copper_ore");
    public static final Block CALCITE = simple("calcite");
    public static final Block DRIPSTONE_BLOCK = simple("dripstone_block");
    public static final Block ANDESITE = simple("andesite");
    public static final Block BARRIER = simple("barrier");
    public static final Block BLACKSTONE = simple("blackstone");
    public static final Block BLAST_FURNACE = simple("blast_furnace");
    public static final Block CHISELED_NETHER_BRICKS = simple("chiseled_nether_bricks");
    public static final Block CHISELED_STONE_BRICKS = simple("chiseled_stone_bricks");
    public static final Block COBBLED_DEEPSLATE = simple("cobbled_deepslate");
    public static final Block COBBLESTONE = simple("cobblestone");
    public static final Block CRACKED_NETHER_BRICKS = simple("cracked_nether_bricks");
    public static final Block CRACKED_STONE_BRICKS = simple("cracked_stone_bricks");
    public static final Block CRAFTING_TABLE = simple("crafting_table");
    public static final Block CRIMSON_NYLIUM = simple("crimson_nylium");
    public static final Block CRYING_OBSIDIAN = simple("crying_obsidian");
    public static final Block DEEPSLATE_BRICKS = simple("deepslate_bricks");
    public static final Block DEEPSLATE_TILES = simple("deepslate_tiles");
    public static final Block DRAGON_EGG = simple("dragon_egg");
    public static final Block END_STONE_BRICKS = simple("end_stone_bricks");
    public static final Block FURNACE = simple("furnace");
    /**
     * No lightLevel is set, so glowstone gives no light here, unlike vanilla's 15. The same goes
     * for magma block and crying obsidian, which glow in vanilla. Only LAVA and FIRE set a light
     * level in this class.
     */
    public static final Block GLOWSTONE = simple("glowstone");
    public static final Block GRANITE = simple("granite");
    public static final Block IRON_BLOCK = simple("iron_block");
    public static final Block MAGMA_BLOCK = simple("magma_block");
    public static final Block MOSSY_COBBLESTONE = simple("mossy_cobblestone");
    public static final Block MOSSY_STONE_BRICKS = simple("mossy_stone_bricks");
    public static final Block NETHER_BRICKS = simple("nether_bricks");
    public static final Block OBSIDIAN = simple("obsidian");
    public static final Block PISTON = simple("piston");
    public static final Block POLISHED_ANDESITE = simple("polished_andesite");
    public static final Block POLISHED_BLACKSTONE = simple("polished_blackstone");
    public static final Block POLISHED_BLACKSTONE_BRICKS = simple("polished_blackstone_bricks");
    public static final Block POLISHED_DEEPSLATE = simple("polished_deepslate");
    public static final Block POLISHED_DIORITE = simple("polished_diorite");
    public static final Block POLISHED_GRANITE = simple("polished_granite");
    public static final Block PURPUR_BLOCK = simple("purpur_block");
    public static final Block RED_SAND = simple("red_sand");
    public static final Block SMOOTH_BASALT = simple("smooth_basalt");
    public static final Block SMOOTH_STONE = simple("smooth_stone");
    public static final Block SOUL_SAND = simple("soul_sand");
    public static final Block SOUL_SOIL = simple("soul_soil");
    public static final Block SPONGE = simple("sponge");
    public static final Block STONE_BRICKS = simple("stone_bricks");
    public static final Block WARPED_NYLIUM = simple("warped_nylium");
    public static final Block WET_SPONGE = simple("wet_sponge");
    public static final Block BASALT = log("basalt");
    public static final Block POLISHED_BASALT = log("polished_basalt");
    public static final Block PURPUR_PILLAR = log("purpur_pillar");
    public static final Block NETHER_BRICK_SLAB = register("nether_brick_slab", SlabBlock::new, Properties.of());
    public static final Block PURPUR_SLAB = register("purpur_slab", SlabBlock::new, Properties.of());
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", SlabBlock::new, Properties.of());
    public static final Block STONE_SLAB = register("stone_slab", SlabBlock::new, Properties.of());
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", SlabBlock::new, Properties.of());
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs", p -> new StairBlock(COBBLESTONE.defaultBlockState(), p), Properties.of());
    public static final Block MOSSY_STONE_BRICK_STAIRS = register("mossy_stone_brick_stairs", p -> new StairBlock(MOSSY_STONE_BRICKS.defaultBlockState(), p), Properties.of());
    public static final Block NETHER_BRICK_STAIRS = register("nether_brick_stairs", p -> new StairBlock(NETHER_BRICKS.defaultBlockState(), p), Properties.of());
    public static final Block PURPUR_STAIRS = register("purpur_stairs", p -> new StairBlock(PURPUR_BLOCK.defaultBlockState(), p), Properties.of());
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", p -> new StairBlock(STONE_BRICKS.defaultBlockState(), p), Properties.of());
    /**
     * A plain Block with no lit state, so it gives neither light nor redstone power, unlike
     * vanilla's redstone torch.
     */
    public static final Block REDSTONE_TORCH = register("redstone_torch", Block::new, Properties.of().noCollision());

    private Blocks() {
    }

    private static Block simple(String name) {
        return register(name, Block::new, Properties.of());
    }

    private static Block log(String name) {
        return register(name, RotatedPillarBlock::new, Properties.of());
    }

    /**
     * Every leaves block here uses pale oak leaf particles, has no random ticks to decay, and
     * refuses all spawns. Vanilla oak leaves use other particles, vanilla leaves decay, and they
     * let ocelots and parrots spawn on them.
     */
    private static Block leaves(String name, float particleChance) {
        return register(name, p -> new UntintedParticleLeavesBlock(particleChance, ParticleTypes.PALE_OAK_LEAVES,
                AmbientLeavesBlockSoundPlayer.noAmbientSound(), p), Properties.of().isValidSpawn((state, level, pos, type) -> false));
    }

    private static <B extends Block> B register(String name, Function<Properties, B> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}

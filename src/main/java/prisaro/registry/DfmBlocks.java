/*
 * Registers every block of the mod into one DeferredRegister. Each entry has a name, a factory
 * taking the properties, and a supplier of those properties, and the DeferredBlock handles resolve
 * once registration has run. Machines, tanks and miner parts share the iron-block properties from
 * machine(), while terrain, water and plant blocks copy a vanilla block's properties and mostly
 * change only its map color. The two miner parts that pass on capabilities use the private
 * LinkPartBlock, which adds a block entity and a server ticker to an ordinary MinerPartBlock.
 */
package prisaro.registry;

import prisaro.content.CorruptedWaterPlants;
import prisaro.crusher.MechanicalCrusherBlock;
import prisaro.furnace.ElectricFurnaceBlock;
import prisaro.miner.MinerLinkBlockEntity;
import prisaro.miner.block.MinerPartBlock;
import prisaro.miner.block.MinerTerminalBlock;
import prisaro.tank.DimensionalTankBlock;
import prisaro.tank.TankKind;

import net.minecraft.core.BlockPos;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block registrations for the mod. DfmWood registers the Corrupted wood family into
 * {@link #BLOCKS} as well, and DfmItems gives most blocks an item under the same name.
 */
public final class DfmBlocks {
    /**
     * DeferredRegister only creates these entries once it is registered to the mod event bus;
     * every block name here is registered under the prisaro namespace.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("prisaro");

    /** Map color of the corrupted terrain and water. */
    private static final MapColor CORRUPTED_COLOR = MapColor.COLOR_PURPLE;

    // --- Miner parts ----------------------------------------------------------------------

    /**
     * The chassis and the port carry a MinerLinkBlockEntity (type MINER_LINK), which hands their
     * capabilities to the formed miner.
     */
    public static final DeferredBlock<MinerPartBlock> STEEL_CHASSIS = BLOCKS.registerBlock("steel_chassis",
            LinkPartBlock::new, DfmBlocks::machine);
    /**
     * Uses the same LinkPartBlock factory as the chassis, so the port also creates a
     * MinerLinkBlockEntity and ticks it on the server.
     */
    public static final DeferredBlock<MinerPartBlock> DIMENSIONAL_PORT = BLOCKS.registerBlock("dimensional_port",
            LinkPartBlock::new, DfmBlocks::machine);
    /**
     * A plain MinerPartBlock with no block entity, unlike the chassis and port.
     */
    public static final DeferredBlock<MinerPartBlock> VENTILATION_UNIT = BLOCKS.registerBlock("ventilation_unit",
            MinerPartBlock::new, DfmBlocks::machine);
    /**
     * noOcclusion keeps the faces of neighbouring blocks rendered behind the glass; everything
     * else is the shared machine properties.
     */
    public static final DeferredBlock<MinerPartBlock> REINFORCED_STRUCTURAL_GLASS = BLOCKS.registerBlock(
            "reinforced_structural_glass", MinerPartBlock::new, () -> machine().noOcclusion());
    public static final DeferredBlock<MinerPartBlock> QUANTUM_CORE = BLOCKS.registerBlock("quantum_core",
            MinerPartBlock::new, DfmBlocks::machine);
    /**
     * This terminal block is what MinerStructureEvents looks for around a placed or removed part
     * before it forms or breaks a machine.
     */
    public static final DeferredBlock<MinerTerminalBlock> MINER_TERMINAL = BLOCKS.registerBlock("miner_terminal",
            MinerTerminalBlock::new, DfmBlocks::machine);

    // --- Machines and tanks ---------------------------------------------------------------

    public static final DeferredBlock<MechanicalCrusherBlock> MECHANICAL_CRUSHER = BLOCKS.registerBlock(
            "mechanical_crusher", MechanicalCrusherBlock::new, DfmBlocks::machine);
    /** Lit while it works; see ElectricFurnaceBlock.lightFromState. */
    public static final DeferredBlock<ElectricFurnaceBlock> ELECTRIC_FURNACE = BLOCKS.registerBlock(
            "electric_furnace", ElectricFurnaceBlock::new,
            () -> machine().lightLevel(ElectricFurnaceBlock::lightFromState));
    /**
     * All three tanks share DimensionalTankBlock and machine properties; only the TankKind passed
     * to the constructor tells them apart.
     */
    public static final DeferredBlock<DimensionalTankBlock> DIMENSIONAL_TANK = BLOCKS.registerBlock(
            "dimensional_tank", properties -> new DimensionalTankBlock(TankKind.SINGLE, properties), DfmBlocks::machine);
    public static final DeferredBlock<DimensionalTankBlock> DIMENSIONAL_DUAL_TANK = BLOCKS.registerBlock(
            "dimensional_dual_tank", properties -> new DimensionalTankBlock(TankKind.DUAL, properties),
            DfmBlocks::machine);
    public static final DeferredBlock<DimensionalTankBlock> CREATIVE_DIMENSIONAL_TANK = BLOCKS.registerBlock(
            "creative_dimensional_tank", properties -> new DimensionalTankBlock(TankKind.CREATIVE, properties),
            DfmBlocks::machine);

    // --- Materials ------------------------------------------------------------------------

    public static final DeferredBlock<Block> SLAG_AGGREGATE = BLOCKS.registerBlock("slag_aggregate", Block::new,
            () -> copy(Blocks.STONE).mapColor(MapColor.COLOR_GRAY));

    // --- Corrupted terrain ----------------------------------------------------------------

    public static final DeferredBlock<Block> CORRUPTED_DIRT = BLOCKS.registerBlock("corrupted_dirt", Block::new,
            () -> copy(Blocks.DIRT).mapColor(CORRUPTED_COLOR));
    /**
     * Copies the grass block's properties, such as sound and hardness, but as a plain Block it has
     * none of the grass block's own code, for example spreading.
     */
    public static final DeferredBlock<Block> CORRUPTED_GRASS = BLOCKS.registerBlock("corrupted_grass", Block::new,
            () -> copy(Blocks.GRASS_BLOCK).mapColor(CORRUPTED_COLOR));
    public static final DeferredBlock<Block> CORRUPTED_STONE = BLOCKS.registerBlock("corrupted_stone", Block::new,
            () -> copy(Blocks.STONE).mapColor(CORRUPTED_COLOR));
    /**
     * Terracotta takes the terracotta shade of purple instead of CORRUPTED_COLOR.
     */
    public static final DeferredBlock<Block> CORRUPTED_TERRACOTTA = BLOCKS.registerBlock("corrupted_terracotta",
            Block::new, () -> copy(Blocks.TERRACOTTA).mapColor(MapColor.TERRACOTTA_PURPLE));
    /** Falls like sand; the color tints its falling dust. */
    public static final DeferredBlock<ColoredFallingBlock> CORRUPTED_SEDIMENT = BLOCKS.registerBlock(
            "corrupted_sediment", properties -> new ColoredFallingBlock(new ColorRGBA(0xFF6B4F7A), properties),
            () -> copy(Blocks.SAND).mapColor(CORRUPTED_COLOR));
    /** Replaces short grass, ferns and other single weeds. */
    public static final DeferredBlock<TallGrassBlock> CORRUPTED_GRASS_PLANT = BLOCKS.registerBlock(
            "corrupted_grass_plant", TallGrassBlock::new, () -> copy(Blocks.SHORT_GRASS).mapColor(CORRUPTED_COLOR));
    /** Replaces tall weeds; both halves are placed together. */
    public static final DeferredBlock<DoublePlantBlock> CORRUPTED_TALL_GRASS = BLOCKS.registerBlock(
            "corrupted_tall_grass", DoublePlantBlock::new, () -> copy(Blocks.TALL_GRASS).mapColor(CORRUPTED_COLOR));

    // --- Corrupted water and its plants ---------------------------------------------------

    /**
     * The fluid is read when the block is built; fluids register before blocks, so it exists by
     * then.
     */
    public static final DeferredBlock<LiquidBlock> CORRUPTED_WATER = BLOCKS.registerBlock("corrupted_water",
            properties -> new LiquidBlock(DfmFluids.CORRUPTED_WATER.get(), properties),
            () -> copy(Blocks.WATER).mapColor(CORRUPTED_COLOR));
    /**
     * No mapColor call here, so the corrupted kelp pair keeps the map colors of vanilla kelp and
     * kelp plant.
     */
    public static final DeferredBlock<CorruptedWaterPlants.Kelp> CORRUPTED_KELP = BLOCKS.registerBlock(
            "corrupted_kelp", CorruptedWaterPlants.Kelp::new, () -> copy(Blocks.KELP));
    public static final DeferredBlock<CorruptedWaterPlants.KelpPlant> CORRUPTED_KELP_PLANT = BLOCKS.registerBlock(
            "corrupted_kelp_plant", CorruptedWaterPlants.KelpPlant::new, () -> copy(Blocks.KELP_PLANT));
    /**
     * Seagrass and tall seagrass likewise take the vanilla properties unchanged.
     */
    public static final DeferredBlock<CorruptedWaterPlants.Seagrass> CORRUPTED_SEAGRASS = BLOCKS.registerBlock(
            "corrupted_seagrass", CorruptedWaterPlants.Seagrass::new, () -> copy(Blocks.SEAGRASS));
    public static final DeferredBlock<CorruptedWaterPlants.TallSeagrass> CORRUPTED_TALL_SEAGRASS = BLOCKS.registerBlock(
            "corrupted_tall_seagrass", CorruptedWaterPlants.TallSeagrass::new, () -> copy(Blocks.TALL_SEAGRASS));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private DfmBlocks() {
    }

    /**
     * Machines, tanks and miner parts: iron-block properties, and no mob spawns on them, formed
     * or not.
     */
    private static BlockBehaviour.Properties machine() {
        // The spawn predicate ignores all its arguments and returns false, so no entity type can
        // spawn on these blocks in any state.
        return copy(Blocks.IRON_BLOCK).isValidSpawn((state, level, pos, type) -> false);
    }

    private static BlockBehaviour.Properties copy(Block source) {
        // ofFullCopy takes the source's properties as a starting point; callers then override the
        // map color, light level or occlusion on the returned builder.
        return BlockBehaviour.Properties.ofFullCopy(source);
    }

    /** A miner part that also creates and, on the server, ticks a MinerLinkBlockEntity. */
    private static final class LinkPartBlock extends MinerPartBlock implements EntityBlock {
        /**
         * The properties come from the register's supplier, so link parts are built with the same
         * machine properties as other parts.
         */
        LinkPartBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            // Creates a fresh entity for each placed block; it must be of type MINER_LINK, because
            // that is the type getTicker checks.
            return new MinerLinkBlockEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                BlockEntityType<T> type) {
            // Returns null on the client and for any other type, so the link entity ticks only on
            // the server; the cast relies on the MINER_LINK check having matched.
            return type == DfmBlockEntities.MINER_LINK.get() && !level.isClientSide()
                    ? (tickLevel, pos, tickState, be) -> MinerLinkBlockEntity.serverTick(tickLevel, pos, tickState,
                            (MinerLinkBlockEntity) be)
                    : null;
        }
    }
}

/*
 * Declares the mod's block entity types in a deferred register under the "prisaro" namespace, then
 * attaches each type's per-side item, fluid and energy handlers to NeoForge's capability system.
 * Each type supplier fetches its blocks from DfmBlocks only when the register resolves it, so
 * those blocks must be registered first. registerCapabilities calls get() on every holder, so
 * BLOCK_ENTITIES must already be attached and filled when the capability event fires. Most
 * handlers pass through Transfer along with the block entity's journal; the miner link returns its
 * own handlers directly.
 */
package prisaro.registry;

import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.machine.transfer.Transfer;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerLinkBlockEntity;
import prisaro.tank.DimensionalTankBlockEntity;
import prisaro.tank.DimensionalTankItem;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

/** Block entity type registrations for the mod. */
public final class DfmBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "prisaro");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MechanicalCrusherBlockEntity>> MECHANICAL_CRUSHER =
        BLOCK_ENTITIES.register("mechanical_crusher",
            () -> new BlockEntityType<>(MechanicalCrusherBlockEntity::new,
                DfmBlocks.MECHANICAL_CRUSHER.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ElectricFurnaceBlockEntity>> ELECTRIC_FURNACE =
        BLOCK_ENTITIES.register("electric_furnace",
            () -> new BlockEntityType<>(ElectricFurnaceBlockEntity::new,
                DfmBlocks.ELECTRIC_FURNACE.get()));

    /**
     * The id string "miner_terminal", not the field name, is what identifies this type in saved
     * chunks, so changing it would detach existing controllers from their saved data.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MinerControllerBlockEntity>> MINER_CONTROLLER =
        BLOCK_ENTITIES.register("miner_terminal",
            () -> new BlockEntityType<>(MinerControllerBlockEntity::new,
                DfmBlocks.MINER_TERMINAL.get()));

    /**
     * One type serves two blocks, so both the steel chassis and the dimensional port get a
     * MinerLinkBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MinerLinkBlockEntity>> MINER_LINK =
        BLOCK_ENTITIES.register("miner_link",
            () -> new BlockEntityType<>(MinerLinkBlockEntity::new,
                DfmBlocks.STEEL_CHASSIS.get(), DfmBlocks.DIMENSIONAL_PORT.get()));

    /**
     * All three tank variants share a single type and therefore a single block entity class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DimensionalTankBlockEntity>> DIMENSIONAL_TANK =
        BLOCK_ENTITIES.register("dimensional_tank",
            () -> new BlockEntityType<>(DimensionalTankBlockEntity::new,
                DfmBlocks.DIMENSIONAL_TANK.get(), DfmBlocks.DIMENSIONAL_DUAL_TANK.get(),
                DfmBlocks.CREATIVE_DIMENSIONAL_TANK.get()));

    private DfmBlockEntities() {
    }

    public static void registerCapabilities(final RegisterCapabilitiesEvent event) {
        // The side is forwarded unchanged to itemFor, so any per-face rules live in the tank block
        // entity and not here.
        event.registerBlockEntity(Capabilities.Item.BLOCK, DIMENSIONAL_TANK.get(),
            (be, side) -> Transfer.exposeItems(be.itemFor(side), be.journal()));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, DIMENSIONAL_TANK.get(),
            (be, side) -> Transfer.exposeFluids(be.fluidFor(side), be.journal()));
        // The lambda ignores the stack and builds the handler from the ItemAccess alone; only the
        // normal and creative tank items are listed, not the dual tank item.
        event.registerItem(Capabilities.Fluid.ITEM,
            (stack, access) -> DimensionalTankItem.fluidHandler(access),
            DfmItems.DIMENSIONAL_TANK.get(), DfmItems.CREATIVE_DIMENSIONAL_TANK.get());
        // The controller passes its own position along with the side, so itemPort and energyPort
        // resolve ports relative to this block.
        event.registerBlockEntity(Capabilities.Item.BLOCK, MINER_CONTROLLER.get(),
            (be, side) -> Transfer.exposeItems(be.itemPort(be.getBlockPos(), side), be.journal()));
        event.registerBlockEntity(Capabilities.Energy.BLOCK, MINER_CONTROLLER.get(),
            (be, side) -> Transfer.exposeEnergy(be.energyPort(be.getBlockPos(), side), be.journal()));
        // Link handlers are returned as the link builds them, with no Transfer wrapping or
        // journal.
        event.registerBlockEntity(Capabilities.Item.BLOCK, MINER_LINK.get(),
            (be, side) -> be.exposedItems(side));
        event.registerBlockEntity(Capabilities.Energy.BLOCK, MINER_LINK.get(),
            (be, side) -> be.exposedEnergy(side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, MECHANICAL_CRUSHER.get(),
            (be, side) -> Transfer.exposeItems(be.itemHandlerFor(side), be.journal()));
        event.registerBlockEntity(Capabilities.Energy.BLOCK, MECHANICAL_CRUSHER.get(),
            (be, side) -> Transfer.exposeEnergy(be.energyFor(side), be.journal()));
        event.registerBlockEntity(Capabilities.Item.BLOCK, ELECTRIC_FURNACE.get(),
            (be, side) -> Transfer.exposeItems(be.itemHandlerFor(side), be.journal()));
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ELECTRIC_FURNACE.get(),
            (be, side) -> Transfer.exposeEnergy(be.energyFor(side), be.journal()));
        // The furnace's fluid capability is backed by experienceFor, so fluid pipes reach its
        // experience store.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ELECTRIC_FURNACE.get(),
            (be, side) -> Transfer.exposeFluids(be.experienceFor(side), be.journal()));
    }
}

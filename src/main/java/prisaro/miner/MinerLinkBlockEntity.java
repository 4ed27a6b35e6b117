package prisaro.miner;

import prisaro.compat.Ae2Compat;
import prisaro.content.TagBlockEntity;
import prisaro.machine.LogicalTickCounter;
import prisaro.machine.transfer.EnergyStore;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.Transfer;
import prisaro.registry.DfmBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * A structure block that forwards item and energy access to the miner controller it is linked to.
 */
public class MinerLinkBlockEntity extends TagBlockEntity {
    /** The controller this link is wired to, or null while unlinked. */
    private BlockPos controller;
    /**
     * Drives the tick gating checked first in serverTick.
     */
    private final LogicalTickCounter tickCounter = new LogicalTickCounter();

    public MinerLinkBlockEntity(BlockPos pos, BlockState state) {
        super(DfmBlockEntities.MINER_LINK.get(), pos, state);
    }

    /**
     * Links this block to {@code controller}.
     */
    public void link(BlockPos controller) {
        // Stored as an immutable copy, so a mutable position passed in cannot shift the link
        // later.
        this.controller = controller.immutable();
        setChanged();
    }

    /**
     * Removes the link.
     */
    public void unlink() {
        controller = null;
        setChanged();
    }

    /**
     * The linked controller, or null while unlinked, when the controller's chunk is not loaded, or when it does not
     * form a miner.
     */
    public MinerControllerBlockEntity controller() {
        // The loaded check comes before the block entity lookup, so an unloaded controller reads
        // as null like an unlinked one.
        if (controller == null || level == null || !level.isLoaded(controller)) {
            return null;
        }
        // A controller that exists but is not formed is treated as absent, so ports, exposed
        // handlers and acceleration all go dark.
        return level.getBlockEntity(controller) instanceof MinerControllerBlockEntity c && c.formed() ? c : null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MinerLinkBlockEntity be) {
        // On ticks where register returns true, only the energy pull runs and the controller step
        // is skipped.
        if (be.tickCounter.register(level.getGameTime())) {
            Ae2Compat.pull(be, be::energyStorage);
            return;
        }
        MinerControllerBlockEntity controller = be.controller();
        if (controller == null) {
            return;
        }
        // Slots marked as acceleration receivers run an accelerated cycle on the controller.
        MinerStructure structure = controller.structure();
        // Checked every tick the controller is reachable, so each acceleration-receiver link can
        // trigger a cycle per tick.
        if (structure != null
                && structure.member(pos).map(m -> m.slot().accelerationReceiver()).orElse(false)) {
            controller.acceleratedCycle();
        }
    }

    public ItemSlots itemHandler(Direction side) {
        MinerControllerBlockEntity c = controller();
        // Null whenever controller() is null; both raw port getters share this rule.
        return c == null ? null : c.itemPort(worldPosition, side);
    }

    public EnergyStore energyStorage(Direction side) {
        MinerControllerBlockEntity c = controller();
        return c == null ? null : c.energyPort(worldPosition, side);
    }

    /** Item handler exposed on the given side. */
    public ResourceHandler<ItemResource> exposedItems(Direction side) {
        MinerControllerBlockEntity c = controller();
        // The port is wrapped with the controller's journal.
        return c == null ? null : Transfer.exposeItems(c.itemPort(worldPosition, side), c.journal());
    }

    /** Energy handler exposed on the given side. */
    public EnergyHandler exposedEnergy(Direction side) {
        MinerControllerBlockEntity c = controller();
        return c == null ? null : Transfer.exposeEnergy(c.energyPort(worldPosition, side), c.journal());
    }

    @Override
    protected void saveTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveTag(tag, registries);
        // Unlinked blocks write no key, and loadTag maps the missing key back to null.
        if (controller != null) {
            tag.store("controller", BlockPos.CODEC, controller);
        }
    }

    @Override
    protected void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        controller = tag.read("controller", BlockPos.CODEC).orElse(null);
    }
}

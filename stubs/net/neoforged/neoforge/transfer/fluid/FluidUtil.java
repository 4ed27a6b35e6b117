// Stand-in for NeoForge's net.neoforged.neoforge.transfer.fluid.FluidUtil (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Bucket-like moves between fluid handlers, the world and held items. Each takes an optional
 * transaction to take part in (null: its own root transaction); the world change and the sound
 * happen when the root transaction commits.
 */
public final class FluidUtil {
    private static final int BUCKET = 1000;

    private FluidUtil() {
    }

    public static FluidStack getStack(ResourceHandler<FluidResource> handler, int index) {
        return handler.getResource(index).toStack(handler.getAmountAsInt(index));
    }

    /** Picks the source fluid at {@code pos} up into the handler, one bucket. Returns what moved. */
    public static FluidStack tryPickupFluid(ResourceHandler<FluidResource> handler, @Nullable Player player, Level level,
            BlockPos pos, @Nullable Direction side, @Nullable TransactionContext transaction) {
        FluidState fluidState = level.getFluidState(pos);
        BlockState state = level.getBlockState(pos);
        BlockState drained = drained(state);
        if (!fluidState.isSource() || drained == null) {
            return FluidStack.EMPTY;
        }
        FluidResource resource = FluidResource.of(new FluidStack(fluidState.getType(), BUCKET));
        try (Transaction tx = Transaction.open(transaction)) {
            if (handler.insert(resource, BUCKET, tx) != BUCKET) {
                return FluidStack.EMPTY;
            }
            onRootCommit(tx, () -> {
                level.setBlock(pos, drained, 11);
                triggerSoundAndGameEvent(resource, level, Vec3.atCenterOf(pos), player, true);
            });
            tx.commit();
        }
        return resource.toStack(BUCKET);
    }

    /**
     * Places one bucket of the handler's first fluid at {@code pos}: into a block that holds
     * liquids, else in place of a replaceable block; a fluid that vaporizes there is used up.
     */
    public static FluidStack tryPlaceFluid(ResourceHandler<FluidResource> handler, @Nullable Player player, Level level,
            BlockPos pos, boolean playSound, @Nullable TransactionContext transaction) {
        for (int i = 0; i < handler.size(); i++) {
            FluidResource resource = handler.getResource(i);
            if (resource.isEmpty() || handler.getAmountAsLong(i) < BUCKET) {
                continue;
            }
            Runnable placement = placement(resource, player, level, pos, playSound);
            if (placement == null) {
                return FluidStack.EMPTY;
            }
            try (Transaction tx = Transaction.open(transaction)) {
                if (handler.extract(resource, BUCKET, tx) != BUCKET) {
                    continue;
                }
                onRootCommit(tx, placement);
                tx.commit();
            }
            return resource.toStack(BUCKET);
        }
        return FluidStack.EMPTY;
    }

    /**
     * Empties the held item into the handler, or when nothing moves, fills it from the handler.
     * Returns whether anything moved.
     */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, BlockPos pos,
            ResourceHandler<FluidResource> handler, @Nullable TransactionContext transaction) {
        ResourceHandler<FluidResource> item = ItemAccess.forPlayerInteraction(player, hand).getCapability(Capabilities.Fluid.ITEM);
        if (item == null) {
            return false;
        }
        try (Transaction tx = Transaction.open(transaction)) {
            boolean pickup = false;
            ResourceStack<FluidResource> moved = ResourceHandlerUtil.moveFirst(item, handler, resource -> true, Integer.MAX_VALUE, tx);
            if (moved == null) {
                pickup = true;
                moved = ResourceHandlerUtil.moveFirst(handler, item, resource -> true, Integer.MAX_VALUE, tx);
            }
            if (moved == null) {
                return false;
            }
            FluidResource resource = moved.resource();
            boolean filled = pickup;
            onRootCommit(tx, () -> triggerSoundAndGameEvent(resource, player.level(), Vec3.atCenterOf(pos), player, filled));
            tx.commit();
            return true;
        }
    }

    /**
     * Plays the fluid type's fill or empty sound (the vanilla bucket sounds when it has none).
     * Game events have no listeners in this host, so none is sent.
     */
    public static void triggerSoundAndGameEvent(FluidResource resource, Level level, Vec3 pos, @Nullable Player player,
            boolean pickup) {
        SoundEvent sound = resource.getFluid().getFluidType().getSound(pickup ? SoundActions.BUCKET_FILL : SoundActions.BUCKET_EMPTY);
        if (sound == null) {
            sound = pickup ? SoundEvents.BUCKET_FILL : SoundEvents.BUCKET_EMPTY;
        }
        level.playSound(player, BlockPos.containing(pos), sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** The state left after taking the source out, or null when the block cannot give it up. */
    private static @Nullable BlockState drained(BlockState state) {
        if (state.getBlock() instanceof LiquidBlock) {
            return Blocks.AIR.defaultBlockState();
        }
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) {
            return state.setValue(BlockStateProperties.WATERLOGGED, false);
        }
        return null;
    }

    /** What placing one bucket of the resource at {@code pos} does, or null when it cannot be placed. */
    private static @Nullable Runnable placement(FluidResource resource, @Nullable Player player, Level level, BlockPos pos,
            boolean playSound) {
        Fluid fluid = resource.getFluid();
        FluidState source = fluid.defaultFluidState();
        BlockState block = source.createLegacyBlock();
        if (block.isAir()) {
            return null;
        }
        FluidStack stack = resource.toStack(BUCKET);
        BlockState state = level.getBlockState(pos);
        Vec3 center = Vec3.atCenterOf(pos);
        if (fluid.getFluidType().isVaporizedOnPlacement(level, pos, stack)) {
            return () -> {
                SoundEvent sound = fluid.getFluidType().getSound(SoundActions.FLUID_VAPORIZE);
                if (playSound && sound != null) {
                    level.playSound(player, pos, sound, SoundSource.BLOCKS, 0.5F, 2.6F);
                }
            };
        }
        if (state.getBlock() instanceof LiquidBlockContainer container && container.canPlaceLiquid(player, level, pos, state, fluid)) {
            return () -> {
                container.placeLiquid(level, pos, state, source);
                if (playSound) {
                    triggerSoundAndGameEvent(resource, level, center, player, false);
                }
            };
        }
        if (!state.isAir() && !state.canBeReplaced()) {
            return null;
        }
        return () -> {
            if (!state.isAir() && !(state.getBlock() instanceof LiquidBlock)) {
                level.destroyBlock(pos, true);
            }
            level.setBlock(pos, block, 11);
            if (playSound) {
                triggerSoundAndGameEvent(resource, level, center, player, false);
            }
        };
    }

    /** Runs the action when the root transaction of {@code transaction} commits; never when it is rolled back. */
    private static void onRootCommit(TransactionContext transaction, Runnable action) {
        new SnapshotJournal<Boolean>() {
            @Override
            protected Boolean createSnapshot() {
                return Boolean.TRUE;
            }

            @Override
            protected void revertToSnapshot(Boolean snapshot) {
            }

            @Override
            protected void onRootCommit(Boolean originalState) {
                action.run();
            }
        }.updateSnapshots(transaction);
    }
}

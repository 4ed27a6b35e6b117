/*
 * Provides a fluid tank block whose state holds a horizontal facing and a waterlogged flag, and
 * routes player clicks to its DimensionalTankBlockEntity. useItemOn first lets the configured
 * personal item make a non-creative tank personal. For fluid-holding items it works out through
 * chamberAt which chamber was hit. It then either moves fluid between a held tank item and that
 * chamber in one transaction, or hands the chamber to the library's fluid interaction. An
 * empty-hand use clears a creative tank on shift, tries to make the tank public on shift, and
 * otherwise opens the tank menu. Only the server ticks the entity and changes fluid.
 */
package prisaro.tank;

import prisaro.DfmConfig;
import prisaro.content.Waterlogging;
import prisaro.machine.transfer.Transfer;
import prisaro.registry.DfmBlockEntities;
import prisaro.registry.DfmDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Waterloggable, horizontally facing fluid tank block with one or more chambers. */
public class DimensionalTankBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {

    /**
     * Fixed per block; it sets the chamber count for chamberAt, the creative paths and which held
     * items count as the same kind in tankItemOn.
     */
    private final TankKind kind;

    public DimensionalTankBlock(final TankKind kind, final BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        // Placement replaces both values through getStateForPlacement; these defaults apply
        // wherever the plain default state is used.
        registerDefaultState(stateDefinition.any()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected FluidState getFluidState(final BlockState state) {
        return Waterlogging.fluid(state);
    }

    @Override
    protected BlockState updateShape(final BlockState state, final LevelReader level, final ScheduledTickAccess ticks,
                                     final BlockPos pos, final Direction direction, final BlockPos neighborPos,
                                     final BlockState neighborState, final RandomSource random) {
        // The waterlogged case is passed to Waterlogging before the normal shape update runs.
        Waterlogging.tick(state, level, ticks, pos);
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    public TankKind kind() {
        return kind;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The opposite of the placer's horizontal look direction makes the front face the player;
        // Waterlogging.placed then adjusts the waterlogged value from the context.
        return Waterlogging.placed(defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite()), context);
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        // A mirror is turned into the rotation it implies for the current facing, so facing is the
        // only property that changes.
        return state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    public int getLightEmission(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // Light comes from the block entity's own level; it is 0 while no tank entity is at the
        // position.
        return level.getBlockEntity(pos) instanceof DimensionalTankBlockEntity be ? be.lightLevel() : 0;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new DimensionalTankBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                  final BlockEntityType<T> type) {
        // The client gets no ticker, and the cast holds because the entity type was matched just
        // before.
        return type == DfmBlockEntities.DIMENSIONAL_TANK.get() && !level.isClientSide()
                ? (serverLevel, pos, tickState, tank) -> DimensionalTankBlockEntity.serverTick(serverLevel, pos, tickState,
                        (DimensionalTankBlockEntity) tank)
                : null;
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack itemStack, final BlockState state, final Level level,
                                          final BlockPos pos, final Player player, final InteractionHand hand,
                                          final BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof DimensionalTankBlockEntity be)) {
            // Passing on lets useWithoutItem run when there is no tank entity.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }

        // This applies only to non-creative tanks that are not yet personal. The change is made on
        // the server, while both sides return SUCCESS.
        if (!kind.creative() && itemStack.is(DfmConfig.tankPersonalItem()) && !be.code().personal()) {
            if (!level.isClientSide()) be.makePersonal(player, itemStack);
            return InteractionResult.SUCCESS;
        }

        if (itemStack.isEmpty() || ItemAccess.forStack(itemStack).getCapability(Capabilities.Fluid.ITEM) == null) {
            // Empty hands and items without a fluid capability fall through to useWithoutItem,
            // which opens the menu or handles shift-use.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client reports success and stops here, so all fluid movement happens on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // Which side-by-side chamber was clicked? On a single chamber, always 0.
        final int chamber = chamberAt(state.getValue(BlockStateProperties.HORIZONTAL_FACING),
                hit.getLocation().subtract(Vec3.atLowerCornerOf(pos)));

        if (itemStack.getItem() instanceof DimensionalTankItem tankItem) {
            // Tank items use the transaction path below instead of the library's container
            // interaction.
            return tankItemOn(itemStack, tankItem, be, chamber, player, hand); // tank item → drain / transfer
        }

        // Other containers go through the library's bucket-style interaction on the chamber,
        // exposed with the entity's journal; a failed interaction falls through to useWithoutItem.
        return FluidUtil.interactWithFluidHandler(player, hand, pos,
                Transfer.exposeFluids(be.chamberHandler(chamber), be.journal()), null)
                        ? InteractionResult.CONSUME
                        : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Moves fluid from the held tank item into the chamber within a root transaction, or from the chamber
     * into the item when nothing moved. A same-kind item on this tank's channel moves nothing.
     */
    private InteractionResult tankItemOn(final ItemStack itemStack, final DimensionalTankItem tankItem,
                                         final DimensionalTankBlockEntity be, final int chamber, final Player player,
                                         final InteractionHand hand) {
        final ResourceHandler<FluidResource> itemHandler = DimensionalTankItem.fluidHandler(
                ItemAccess.forPlayerInteraction(player, hand));
        // This happens for dual tank items, which have no item handler, so the click falls through
        // to the menu.
        if (itemHandler == null) return InteractionResult.TRY_WITH_EMPTY_HAND;

        // Same kind and same channel as this tank: nothing to move.
        final boolean sameChannel = tankItem.kind() == kind && !kind.creative() && !be.channelLocked()
                && !DimensionalTankItem.channelLocked(itemStack)
                && itemStack.getOrDefault(DfmDataComponents.TANK_CODE.get(), TankCode.DEFAULT).sameChannel(be.code());
        // If item and tank share kind and channel, the use ends with CONSUME and no fluid moves. A
        // channel lock on either side, or a creative tank, skips this check.
        if (sameChannel) return InteractionResult.CONSUME;

        final ResourceHandler<FluidResource> chamberHandler =
                Transfer.exposeFluids(be.chamberHandler(chamber), be.journal());
        try (Transaction transaction = Transaction.openRoot()) {
            // moveFirst returns null when nothing moved, and only then is the reverse direction
            // tried. A click therefore empties the item into the chamber if it can, and otherwise
            // fills the item from the chamber. Both attempts share one root transaction that is
            // committed once.
            if (ResourceHandlerUtil.moveFirst(itemHandler, chamberHandler, resource -> true, Integer.MAX_VALUE, transaction) == null) {
                ResourceHandlerUtil.moveFirst(chamberHandler, itemHandler, resource -> true, Integer.MAX_VALUE, transaction);
            }
            transaction.commit();
        }
        // CONSUME is returned even when neither direction moved anything, so the menu does not
        // open.
        return InteractionResult.CONSUME;
    }

    /** Which of the two side-by-side chambers a click at horizontal {@code local} offset hits ({@code 0} or {@code 1}). Single chamber → 0. */
    public int chamberAt(final Direction facing, final Vec3 local) {
        // Without a second chamber, the position of the click does not matter.
        if (kind.chambers() < 2) return 0;
        // Position across the model's face, adjusted for the block's facing.
        final double modelX = switch (facing) {
            // Example: facing south, a click at local x 0.2 gives modelX 0.8, which is chamber 1.
            // Facing north, the same click gives 0.2, which is chamber 0. North and vertical
            // values use x unchanged.
            case SOUTH -> 1D - local.x;
            case WEST -> 1D - local.z;
            case EAST -> local.z;
            default -> local.x;
        };
        // A click exactly on the middle line, 0.5, counts as chamber 1.
        return modelX < 0.5D ? 0 : 1;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // Only the server acts, and only for a ServerPlayer with the tank entity present; the
        // client just returns SUCCESS.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof DimensionalTankBlockEntity be) {
            if (player.isShiftKeyDown() && kind.creative()) {
                be.setCreativeFluid(FluidStack.EMPTY); // shift-use empties a creative tank
            } else if (!(player.isShiftKeyDown() && be.makePublic(player))) { // otherwise open the menu unless shift-use made the tank public
                serverPlayer.openMenu(be, buffer -> {
                    // The buffer holds the position followed by the kind, so whatever reads it on
                    // the client must read them in that order.
                    buffer.writeBlockPos(pos);
                    buffer.writeEnum(be.kind());
                });
            }
        }
        return InteractionResult.SUCCESS;
    }
}

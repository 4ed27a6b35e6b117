/*
 * Controller block of the miner: a MinerPartBlock with a horizontal facing that owns a
 * MinerControllerBlockEntity and ticks it on both client and server. Its facing is what
 * MinerStructure builds the layout around. Placing it records the placing player as owner and
 * tries to form at once. Using it with an empty hand opens the menu of a formed miner; otherwise
 * it tries to form, places the next missing member through MinerAssembly and updates the highlight
 * of what is still missing. Ownership, forming and placement only happen on the server.
 */
package prisaro.miner.block;

import prisaro.content.DfmStateProperties;
import prisaro.content.Waterlogging;
import prisaro.machine.ClientHooks;
import prisaro.miner.MinerAssembly;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerStructure;
import prisaro.registry.DfmBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public class MinerTerminalBlock extends MinerPartBlock implements EntityBlock {
        public MinerTerminalBlock(BlockBehaviour.Properties properties) {
                super(properties);
                // Re-registers the default state so the facing added below starts at NORTH; the
                // parent constructor only set FORMED and WATERLOGGED.
                registerDefaultState(stateDefinition.any()
                                .setValue(DfmStateProperties.FORMED, false)
                                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                                .setValue(BlockStateProperties.WATERLOGGED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                // The super call adds FORMED and WATERLOGGED; without it the terminal would lack
                // them while the inherited methods still read FORMED.
                super.createBlockStateDefinition(builder);
                builder.add(BlockStateProperties.HORIZONTAL_FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
                // Takes the opposite of the placer's horizontal direction, so the terminal's
                // facing points back toward the player who placed it.
                return Waterlogging.placed(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING,
                                context.getHorizontalDirection().getOpposite()), context);
        }

        @Override
        protected BlockState rotate(BlockState state, Rotation rotation) {
                return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
        }

        @Override
        protected BlockState mirror(BlockState state, Mirror mirror) {
                // Mirroring is turned into the rotation that the mirror gives for the current
                // facing, which reuses rotate above.
                return state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new MinerControllerBlockEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                        BlockEntityType<T> type) {
                // Only the miner controller type gets a ticker, and the casts below rely on this
                // check.
                if (type != DfmBlockEntities.MINER_CONTROLLER.get()) {
                        return null;
                }
                // Client ticks go through MinerControllerClientTicker, and server ticks go to
                // MinerControllerBlockEntity.serverTick.
                return level.isClientSide() ? (lvl, pos, st, be) -> MinerControllerClientTicker.tick(lvl, pos, st, (MinerControllerBlockEntity) be)
                                : (lvl, pos, st, be) -> MinerControllerBlockEntity.serverTick(lvl, pos, st,
                                                (MinerControllerBlockEntity) be);
        }

        /** Client-side ticker: runs the client hook on the first client tick. */
        public static final class MinerControllerClientTicker {
                private MinerControllerClientTicker() {
                }

                /**
                 * Whether this is the first tick is decided by the block entity, not tracked here.
                 */
                static void tick(Level level, BlockPos pos, BlockState state, MinerControllerBlockEntity be) {
                        if (be.firstClientTick()) {
                                ClientHooks.minerTick.accept(be);
                        }
                }
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
                super.setPlacedBy(level, pos, state, placer, stack);
                // Only a server-side placement by a player sets an owner; any other placer leaves
                // the owner unset, which useWithoutItem fills on first use.
                if (!level.isClientSide() && placer instanceof Player player
                                && level.getBlockEntity(pos) instanceof MinerControllerBlockEntity miner) {
                        miner.setOwner(player.getUUID());
                        // Forms right away if the layout is already complete.
                        miner.tryForm();
                        if (!miner.formed() && player instanceof ServerPlayer serverPlayer) {
                                // Highlight the members that are still missing.
                                MinerAssembly.highlight(serverPlayer, pos, MinerAssembly.missing(serverPlayer.level(), pos));
                        }
                }
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                        BlockHitResult hit) {
                if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                                && level.getBlockEntity(pos) instanceof MinerControllerBlockEntity miner) {
                        // A formed miner only opens its menu; ownership and forming are left
                        // untouched.
                        if (miner.formed()) {
                                serverPlayer.openMenu(miner, pos);
                                return InteractionResult.SUCCESS;
                        }
                        // The first player to use an ownerless terminal becomes its owner.
                        if (miner.owner() == null) {
                                miner.setOwner(player.getUUID());
                        }
                        // Forms at once if the layout is complete; otherwise tries to place the next
                        // missing member and highlights the rest.
                        Component blocked = miner.tryForm();
                        // A null result is treated as success and skips straight to the formed
                        // path below.
                        if (blocked != null) {
                                // Comparing the missing count before and after placeNext is how
                                // the code tells whether a member was put down: for example, 5
                                // missing before and 4 after means one was placed, so the new list
                                // is highlighted.
                                int before = MinerAssembly.missing(serverPlayer.level(), pos).size();
                                Component placed = MinerAssembly.placeNext(serverPlayer.level(), pos, serverPlayer);
                                // If that placement completed the structure, formed() now returns
                                // true and the code falls through to the formed path.
                                if (!miner.formed()) {
                                        List<MinerStructure.Member> missing = MinerAssembly.missing(serverPlayer.level(), pos);
                                        if (missing.size() < before) {
                                                MinerAssembly.highlight(serverPlayer, pos, missing);
                                        } else {
                                                // Nothing was placed: toggle the highlight instead.
                                                MinerAssembly.toggleHighlight(serverPlayer, pos);
                                        }
                                        // The placement message takes priority over the reason
                                        // forming was blocked whenever placeNext returns one.
                                        serverPlayer.sendOverlayMessage(placed != null ? placed : blocked);
                                        return InteractionResult.CONSUME;
                                }
                        }
                        // Passing an empty list clears the highlight now that the miner has
                        // formed.
                        MinerAssembly.highlight(serverPlayer, pos, List.of());
                        serverPlayer.sendOverlayMessage(Component.translatable("message.prisaro.structure_formed"));
                        return InteractionResult.CONSUME;
                }
                // Reached on the client, or when the player is not a ServerPlayer or the block
                // entity is missing; nothing is changed.
                return InteractionResult.SUCCESS;
        }
}

/*
 * Base block for miner parts, subclassed by the terminal, carrying a formed flag and waterlogging.
 * While unformed it renders and blocks light like a normal full model. Once formed it turns
 * invisible, occludes nothing, dampens no light, passes skylight and adds no shading. On the
 * server, placing the block or removing it is reported to MinerStructureEvents, and a newly placed
 * part is reset to unformed first.
 */
package prisaro.miner.block;

import prisaro.content.DfmStateProperties;
import prisaro.content.Waterlogging;
import prisaro.miner.MinerStructureEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MinerPartBlock extends Block implements SimpleWaterloggedBlock {
        public MinerPartBlock(BlockBehaviour.Properties properties) {
                super(properties);
                // Both properties are declared in createBlockStateDefinition, which must happen
                // before they can be set here; parts start unformed and dry.
                registerDefaultState(stateDefinition.any()
                                .setValue(DfmStateProperties.FORMED, false)
                                .setValue(BlockStateProperties.WATERLOGGED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(DfmStateProperties.FORMED, BlockStateProperties.WATERLOGGED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
                return Waterlogging.placed(defaultBlockState(), context);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
                return Waterlogging.fluid(state);
        }

        @Override
        protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                        BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
                // The waterlogging helper runs on every neighbour change, before the shape update
                // is passed on to super.
                Waterlogging.tick(state, level, ticks, pos);
                return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
                // Formed parts hide their block model.
                return state.getValue(DfmStateProperties.FORMED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
        }

        @Override
        protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
                // Faces shared by two unformed parts of the same block are culled.
                if (adjacent.is(this) && !state.getValue(DfmStateProperties.FORMED)
                                && !adjacent.getValue(DfmStateProperties.FORMED)) {
                        return true;
                }
                return super.skipRendering(state, adjacent, direction);
        }

        @Override
        protected VoxelShape getOcclusionShape(BlockState state) {
                // Formed parts never occlude their neighbours.
                return state.getValue(DfmStateProperties.FORMED) ? Shapes.empty() : super.getOcclusionShape(state);
        }

        @Override
        protected int getLightDampening(BlockState state) {
                // Formed parts dampen no light and, below, let skylight pass straight down, which
                // matches their empty occlusion shape.
                return state.getValue(DfmStateProperties.FORMED) ? 0 : super.getLightDampening(state);
        }

        @Override
        protected boolean propagatesSkylightDown(BlockState state) {
                return state.getValue(DfmStateProperties.FORMED) || super.propagatesSkylightDown(state);
        }

        @Override
        protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
                // A shade brightness of 1.0 is full brightness, so formed parts add no
                // ambient-occlusion darkening to the blocks around them.
                return state.getValue(DfmStateProperties.FORMED) ? 1.0f : super.getShadeBrightness(state, level, pos);
        }

        @Override
        protected boolean useShapeForLightOcclusion(BlockState state) {
                // Formed parts use the empty occlusion shape above for light occlusion.
                return state.getValue(DfmStateProperties.FORMED);
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
                super.onPlace(state, level, pos, oldState, movedByPiston);
                // The oldState test limits this to real placements: the setBlock below only
                // changes FORMED, so the onPlace it triggers sees the same block as oldState and
                // neither recurses nor notifies again. Client levels are skipped.
                if (!oldState.is(state.getBlock()) && level instanceof ServerLevel serverLevel) {
                        if (state.getValue(DfmStateProperties.FORMED)) {
                                // A newly placed part never starts out formed.
                                level.setBlock(pos, state.setValue(DfmStateProperties.FORMED, false), Block.UPDATE_ALL);
                        }
                        // Runs after the reset, so the part at pos is unformed when the event sees
                        // it.
                        MinerStructureEvents.onPartPlaced(serverLevel, pos);
                }
        }

        @Override
        protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
                // The old state is handed to the event along with the position, and the event runs
                // before super notifies the neighbours.
                MinerStructureEvents.onPartRemoved(level, pos, state);
                super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        }
}

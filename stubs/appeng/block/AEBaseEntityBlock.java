// Stand-in for AE2's appeng.block.AEBaseEntityBlock (AE2's blocks with a block entity), written for the stand-in AE2 content.
package appeng.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An AE2 block whose block entity is of one type. */
public class AEBaseEntityBlock extends Block implements EntityBlock {
    private final Supplier<BlockEntityType<?>> type;

    public AEBaseEntityBlock(Properties properties, Supplier<BlockEntityType<?>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }
}

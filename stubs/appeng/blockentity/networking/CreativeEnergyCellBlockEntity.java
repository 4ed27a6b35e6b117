// Stand-in for AE2's appeng.blockentity.networking.CreativeEnergyCellBlockEntity (integration API), written from the mod's callers.
package appeng.blockentity.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A creative energy cell: its grid never runs out of power. It connects on every side. */
public class CreativeEnergyCellBlockEntity extends NetworkedBlockEntity {
    public CreativeEnergyCellBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}

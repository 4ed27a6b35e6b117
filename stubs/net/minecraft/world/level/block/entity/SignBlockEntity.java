// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignBlockEntity (host API), written from the mod's callers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.SIGN, pos, state);
    }
}

// Stand-in for Jade's snownee.jade.api.BlockAccessor (integration API), written from the mod's callers.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The looked-at block: its position, its block entity (if any) and the data the server sent about it. */
public final class BlockAccessor {
    private final BlockPos position;
    private final BlockEntity blockEntity;
    private final CompoundTag serverData;

    public BlockAccessor(BlockPos position, BlockEntity blockEntity, CompoundTag serverData) {
        this.position = position;
        this.blockEntity = blockEntity;
        this.serverData = serverData;
    }

    public BlockPos getPosition() {
        return position;
    }

    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}

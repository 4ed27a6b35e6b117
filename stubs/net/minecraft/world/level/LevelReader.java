// Stand-in for Minecraft's net.minecraft.world.level.LevelReader (host API), written from the mod's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    boolean hasChunk(int chunkX, int chunkZ);

    RegistryAccess registryAccess();

    boolean isClientSide();

    /** Whether no block's collision shape overlaps the box. */
    default boolean noCollision(AABB box) {
        return BlockPos.betweenClosedStream(box).noneMatch(pos -> getBlockState(pos).getCollisionShape(this, pos).toAabbs()
                .stream().anyMatch(part -> part.move(pos.getX(), pos.getY(), pos.getZ()).intersects(box)));
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }
}

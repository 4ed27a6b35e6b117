// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacements (host API), written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.LevelReader;
import net.minecraft.server.level.ServerLevel;

/**
 * Where a type may spawn naturally: monsters on a valid spawn block in the dark, other mobs on a
 * valid spawn block; the position itself must not be solid.
 */
public final class SpawnPlacements {
    private SpawnPlacements() {
    }

    public static boolean isSpawnPositionOk(EntityType<?> type, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isValidSpawn(level, below, type)
                && !level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)
                && !level.getBlockState(pos.above()).isCollisionShapeFullBlock(level, pos.above());
    }

    public static boolean checkSpawnRules(EntityType<?> type, ServerLevel level, EntitySpawnReason reason, BlockPos pos,
            RandomSource random) {
        if (type.getCategory() == MobCategory.MONSTER) return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
        return isSpawnPositionOk(type, level, pos);
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.monster.Monster (host API), written from the mod's callers.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerLevel;

/** A hostile mob. */
public abstract class Monster extends Mob {
    protected Monster(EntityType<? extends Monster> type, Level level, float maxHealth) {
        super(type, level, maxHealth);
    }

    /** Monster spawn rules without the light check: not on peaceful, on a valid spawn position. */
    public static boolean checkAnyLightMonsterSpawnRules(EntityType<?> type, ServerLevel level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL && SpawnPlacements.isSpawnPositionOk(type, level, pos);
    }

    /** Monster spawn rules: as checkAnyLightMonsterSpawnRules, and only where no block light reaches. */
    public static boolean checkMonsterSpawnRules(EntityType<?> type, ServerLevel level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        return checkAnyLightMonsterSpawnRules(type, level, reason, pos, random) && !hasBlockLight(level, pos);
    }

    /**
     * Whether block light reaches pos: some emission nearby is stronger than its (taxicab) distance,
     * as light loses one level per block.
     */
    private static boolean hasBlockLight(ServerLevel level, BlockPos pos) {
        for (int dx = -14; dx <= 14; dx++) {
            for (int dy = -14 + Math.abs(dx); dy <= 14 - Math.abs(dx); dy++) {
                int rest = 14 - Math.abs(dx) - Math.abs(dy);
                for (int dz = -rest; dz <= rest; dz++) {
                    BlockPos at = pos.offset(dx, dy, dz);
                    if (level.getBlockState(at).getLightEmission(level, at) > Math.abs(dx) + Math.abs(dy) + Math.abs(dz)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

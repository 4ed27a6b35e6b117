// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine (host API), written from the mod's callers.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

/** A level's light; light is not propagated here, so a recheck has nothing to do. */
public class LevelLightEngine {
    public void checkBlock(BlockPos pos) {
    }
}

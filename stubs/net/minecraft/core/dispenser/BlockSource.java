// Stand-in for Minecraft's net.minecraft.core.dispenser.BlockSource (host API), written from the mod's callers.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** The dispenser that dispenses: its level, position and state. */
public record BlockSource(ServerLevel level, BlockPos pos, BlockState state) {
}

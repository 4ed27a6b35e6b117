// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the client's level), written from the mod's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jspecify.annotations.Nullable;

/**
 * The client's view of a level of the integrated server in the same JVM: blocks, fluids, block
 * entities and game time are read from the server level, as if synced.
 */
public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.dimension(), server.dimensionTypeRegistration(), server.registryAccess(), true, 0L,
                server.getMinY(), server.getHeight());
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return server.getFluidState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }
}

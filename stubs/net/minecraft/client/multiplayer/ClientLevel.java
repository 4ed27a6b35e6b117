// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the client's level), written from the mod's callers.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jspecify.annotations.Nullable;

/**
 * The client's view of a level of the integrated server in the same JVM: blocks, fluids, block
 * entities and game time are read from the server level, as if synced. Each client tick runs the
 * client tickers of those block entities against this view.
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
    public List<BlockEntity> getBlockEntities() {
        return server.getBlockEntities();
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    /** One client tick: each block entity whose block gives this level a ticker is ticked by it. */
    @Override
    public void tick() {
        for (BlockEntity blockEntity : server.getBlockEntities()) tick(blockEntity);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(T blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = getBlockState(pos);
        BlockEntityTicker<T> ticker = (BlockEntityTicker<T>) state.getTicker(this, blockEntity.getType());
        if (ticker != null && !blockEntity.isRemoved() && blockEntity.getType().isValid(state)) {
            ticker.tick(this, pos, state, blockEntity);
        }
    }
}

// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the client's level), written from the mod's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import org.jspecify.annotations.Nullable;

/**
 * The client's view of a level of the integrated server in the same JVM: blocks, fluids and game
 * time are read from the server level, as if synced. The block entities are the client's own: made
 * from the server's update tag when a block update first shows one, updated from the update packet
 * on later block updates, dropped when the server's is gone. Each client tick runs their client tickers.
 */
public class ClientLevel extends Level {
    /** The connection to the integrated server that update packets arrive through. */
    private final Connection connection = new Connection();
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
    public long getGameTime() {
        return server.getGameTime();
    }

    /** A block update from the server, with the update packet of the block entity there (if any). */
    public void handleBlockUpdate(BlockPos pos, @Nullable Packet<ClientGamePacketListener> packet) {
        BlockEntity source = server.getBlockEntity(pos);
        BlockEntity own = getBlockEntity(pos);
        if (own != null && (source == null || own.getType() != source.getType())) {
            removeBlockEntity(pos);
            own = null;
        }
        if (source == null) {
            return;
        }
        if (own == null) {
            own = source.getType().create(pos, getBlockState(pos));
            setBlockEntity(own);
            own.handleUpdateTag(input(source.getUpdateTag(registryAccess())));
            return;
        }
        own.setBlockState(getBlockState(pos));
        setBlockEntity(own);
        if (packet instanceof ClientboundBlockEntityDataPacket data && data.type() == own.getType()) {
            own.onDataPacket(connection, input(data.tag()));
        }
    }

    private ValueInput input(CompoundTag tag) {
        return TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), tag);
    }

    /** One client tick: each block entity of the client whose block gives this level a ticker is ticked by it. */
    @Override
    public void tick() {
        tickBlockEntities();
    }
}

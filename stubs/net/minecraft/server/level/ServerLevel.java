// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (host API), written from the mod's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import org.jspecify.annotations.Nullable;

/**
 * A level of a running server: its server and dimension, its generator (chunk source), its saved
 * data (kept under the dimension's storage folder), its players, and the world-wide game rules,
 * difficulty and respawn data of its server. The server ticks it with {@link Level#tick()}; at the
 * end of each tick the blocks changed since the last one are sent to its players' clients.
 */
public class ServerLevel extends Level {
    /** Receives each block update sent to a player's client; the launcher hands it to the client's level. */
    public static BlockUpdateListener blockUpdateListener = (player, pos, packet) -> {
    };

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final SavedDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelStem stem, long seed) {
        super(dimension, stem.type(), server.registryAccess(), false, seed, stem.type().value().minY(),
                stem.type().value().height());
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, stem.generator());
        this.dataStorage = new SavedDataStorage(this,
                DimensionType.getStorageFolder(dimension, server.getWorldPath(LevelResource.ROOT)).resolve("data"));
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** WORLD_SURFACE: the y just above the highest non-air block of the column (the minimum y if it is all air). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, getMaxY(), z);
        while (cursor.getY() >= getMinY()) {
            if (!getBlockState(cursor).isAir()) {
                return cursor.getY() + 1;
            }
            cursor.move(0, -1, 0);
        }
        return getMinY();
    }

    /** Keeps the position for the block updates sent at the end of the tick, as the host's chunk map does. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos.immutable());
    }

    /** One tick, then each changed block goes to the players with its block entity's update packet (if any). */
    @Override
    public void tick() {
        super.tick();
        List<BlockPos> changed = List.copyOf(changedBlocks);
        changedBlocks.clear();
        for (BlockPos pos : changed) {
            BlockEntity blockEntity = getBlockEntity(pos);
            Packet<ClientGamePacketListener> packet = blockEntity != null ? blockEntity.getUpdatePacket() : null;
            players.forEach(player -> blockUpdateListener.sent(player, pos, packet));
        }
    }

    public SavedDataStorage getDataStorage() {
        return dataStorage;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public LevelData.RespawnData getRespawnData() {
        return server.getRespawnData();
    }

    public void setRespawnData(LevelData.RespawnData respawnData) {
        server.setRespawnData(respawnData);
    }

    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty());
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** The players in this level; the server's player list keeps it. */
    public List<ServerPlayer> players() {
        return players;
    }

    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        entity.getPassengers().forEach(this::addFreshEntityWithPassengers);
    }

    @FunctionalInterface
    public interface BlockUpdateListener {
        void sent(ServerPlayer player, BlockPos pos, @Nullable Packet<ClientGamePacketListener> packet);
    }
}

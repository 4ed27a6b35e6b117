// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (host API), written from the mod's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

/**
 * A level of a running server: its server and dimension, its generator (chunk source), its saved
 * data (kept under the dimension's storage folder), its players, and the world-wide game rules,
 * difficulty and respawn data of its server. The server ticks it with {@link Level#tick()}.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final SavedDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager();
    private final List<ServerPlayer> players = new ArrayList<>();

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
}

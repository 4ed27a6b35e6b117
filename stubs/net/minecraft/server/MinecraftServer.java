// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (host API), written from the mod's callers.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * A server over one world folder (created if missing): its levels by dimension (created from the given stems; the
 * overworld is required), the world-wide game rules, difficulty and respawn data, the player list,
 * and the data-pack resources the launcher installs with {@link #setResources}. The launcher calls
 * {@link #start()} on the thread that will tick, then {@link #tickServer()} once per game tick, and
 * {@link #stop()} at the end.
 */
public class MinecraftServer implements Executor {
    private final Path worldPath;
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private LevelData.RespawnData respawnData = LevelData.RespawnData.of(Level.OVERWORLD, BlockPos.ZERO, 0.0F, 0.0F);
    private final Difficulty difficulty = Difficulty.NORMAL;
    private RecipeManager recipeManager;
    private ServerAdvancementManager advancements;
    private ReloadableServerRegistries.Holder reloadableRegistries =
            new ReloadableServerRegistries.Holder(Map.<ResourceKey<LootTable>, LootTable>of());
    private Thread serverThread = Thread.currentThread();
    private volatile boolean running;

    public MinecraftServer(Path worldPath, RegistryAccess registryAccess, long seed,
                           Map<ResourceKey<Level>, LevelStem> dimensions) {
        if (!dimensions.containsKey(Level.OVERWORLD)) {
            throw new IllegalArgumentException("a server needs an overworld");
        }
        try {
            Files.createDirectories(worldPath);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create the world folder " + worldPath, e);
        }
        this.worldPath = worldPath;
        this.registryAccess = registryAccess;
        dimensions.forEach((key, stem) -> levels.put(key, new ServerLevel(this, key, stem, seed)));
    }

    /** Installs what the data packs loaded: recipes, advancements and loot tables. */
    public void setResources(RecipeManager recipeManager, ServerAdvancementManager advancements,
                             ReloadableServerRegistries.Holder reloadableRegistries) {
        this.recipeManager = recipeManager;
        this.advancements = advancements;
        this.reloadableRegistries = reloadableRegistries;
    }

    public void start() {
        serverThread = Thread.currentThread();
        running = true;
    }

    /** One game tick: queued tasks run, then every level ticks and LevelTickEvent.Post is posted for it. */
    public void tickServer() {
        runPendingTasks();
        for (ServerLevel level : levels.values()) {
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }

    /** Stops ticking and writes the dirty saved data of every level. */
    public void stop() {
        running = false;
        runPendingTasks();
        levels.values().forEach(level -> level.getDataStorage().saveAll());
    }

    private void runPendingTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public boolean isRunning() {
        return running;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    public void setRespawnData(LevelData.RespawnData respawnData) {
        this.respawnData = respawnData;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld());
    }
}

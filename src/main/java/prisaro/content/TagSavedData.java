package prisaro.content;

import prisaro.PrisaRo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

/** Builds {@link SavedDataType}s over plain NBT, migrating legacy {@code data/name.dat} files */
public final class TagSavedData {
    private TagSavedData() {}

    /** A saved-data type persisting plain NBT through explicit load/save functions */
    public static <T extends SavedData> SavedDataType<T> type(Identifier id,
            Supplier<T> constructor,
            BiFunction<CompoundTag, HolderLookup.Provider, T> load,
            BiFunction<T, HolderLookup.Provider, CompoundTag> save) {
        // Stored on disk as the plain compound. Load and save receive the registries of the level
        // being read.
        return new SavedDataType<>(id, level -> constructor.get(),
                level -> CompoundTag.CODEC.xmap(tag -> load.apply(tag, registries(level)),
                        data -> save.apply(data, registries(level))));
    }

    private static HolderLookup.Provider registries(ServerLevel level) {
        // Level-bound data has no registries to resolve against without a level, so it fails here.
        if (level == null) {
            throw new IllegalStateException("level saved data read outside a level");
        }
        return level.registryAccess();
    }

    /** Ids already checked per storage, so the migration runs once per file;
     *  weak keys let a storage go together with its level */
    private static final Map<SavedDataStorage, Set<Identifier>> CHECKED = new WeakHashMap<>();

    /** {@link SavedDataStorage#computeIfAbsent} after migrating legacy files once */
    public static <T extends SavedData> T get(ServerLevel level, SavedDataType<T> type, String legacyName) {
        SavedDataStorage storage = level.getDataStorage();
        boolean first;
        // The lock is needed because CHECKED is a plain WeakHashMap, which is not thread-safe.
        synchronized (CHECKED) {
            first = CHECKED.computeIfAbsent(storage, s -> new HashSet<>()).add(type.id());
        }
        // Only the first caller per storage and id attempts migration. The move itself runs
        // outside the lock.
        if (first) {
            migrate(level, type.id(), legacyName);
        }
        // This comes after migration so that the moved file is the one loaded.
        return storage.computeIfAbsent(type);
    }

    /** Overworld data lived in the world {@code data/} folder, other dimensions
     *  under their storage folder; both move keeping the file bytes */
    private static void migrate(ServerLevel level, Identifier id, String legacyName) {
        Path root = level.getServer().getWorldPath(LevelResource.ROOT);
        Path folder = DimensionType.getStorageFolder(level.dimension(), root).resolve("data");
        // Example: id ns:grid resolves to ns/grid.dat inside the dimension's data folder.
        Path target = id.withSuffix(".dat").resolveAgainst(folder);
        // An existing new-format file wins, and any legacy file is left in place.
        if (Files.exists(target)) {
            return;
        }
        // The Overworld also tries the world's root data folder.
        List<Path> candidates = level.dimension() == Level.OVERWORLD
                ? List.of(folder.resolve(legacyName + ".dat"), root.resolve("data").resolve(legacyName + ".dat"))
                : List.of(folder.resolve(legacyName + ".dat"));
        for (Path legacy : candidates) {
            if (Files.exists(legacy)) {
                try {
                    Files.createDirectories(target.getParent());
                    // The file is moved rather than copied, keeping its bytes unchanged.
                    Files.move(legacy, target);
                } catch (IOException e) {
                    // A failed move is only logged. Loading then finds no file at the target.
                    PrisaRo.LOGGER.error("Could not move {} to {}", legacy, target, e);
                }
                // Only the first existing candidate is tried, even if its move failed.
                return;
            }
        }
    }
}

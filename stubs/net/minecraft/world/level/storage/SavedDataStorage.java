// Stand-in for Minecraft's net.minecraft.world.level.storage.SavedDataStorage (host API), written from the mod's callers.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The saved data of one level: one instance per type, loaded from {@code <folder>/<ns>/<path>.dat}
 * when that file exists, else created fresh; {@link #saveAll()} writes the dirty ones back.
 */
public final class SavedDataStorage {
    private final ServerLevel level;
    private final Path folder;
    private final Map<Identifier, Entry<?>> cache = new HashMap<>();

    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {
    }

    public SavedDataStorage(ServerLevel level, Path folder) {
        this.level = level;
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        Entry<?> entry = cache.get(type.id());
        if (entry == null) {
            entry = new Entry<>(type, load(type));
            cache.put(type.id(), entry);
        }
        return (T) entry.data();
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = file(type.id());
        if (Files.exists(file)) {
            try {
                // A read or decode failure throws here, while the game logs it and starts that
                // data fresh.
                CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                Codec<T> codec = type.codec().apply(level);
                return codec.parse(NbtOps.INSTANCE, root.get("data")).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read saved data " + file, e);
            }
        }
        return type.constructor().apply(level);
    }

    /** Writes every dirty saved data to its file and marks it clean. */
    public void saveAll() {
        cache.values().forEach(this::save);
    }

    private <T extends SavedData> void save(Entry<T> entry) {
        if (!entry.data().isDirty()) {
            return;
        }
        // Only the "data" tag is written, and loading runs no upgrade. The game also stores a data
        // version and upgrades older files through its data fixer when it loads them.
        Tag data = entry.type().codec().apply(level).encodeStart(NbtOps.INSTANCE, entry.data()).getOrThrow();
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        Path file = file(entry.type().id());
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write saved data " + file, e);
        }
        entry.data().setDirty(false);
    }

    private Path file(Identifier id) {
        return id.withSuffix(".dat").resolveAgainst(folder);
    }
}

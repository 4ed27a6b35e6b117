/*
 * Records which block columns in a level are corrupted, grouped by chunk, and keeps them as level
 * saved data. Each column is stored as one long that holds its x and z. markCorrupted and remove
 * keep every stored chunk set non-empty, and they call setDirty only when a set actually changes,
 * so count, columns and chunks never meet an empty chunk. save writes one entry per chunk with its
 * column array, and load rebuilds the map from that list.
 */
package prisaro.miner.corruption;

import prisaro.PrisaRo;
import prisaro.content.TagSavedData;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * World-scoped set of corrupted terrain columns (ground positions), grouped by chunk.
 */
public final class BlightData extends SavedData {
    private static final String LEGACY_NAME = "prisaro_blight";
    private static final SavedDataType<BlightData> TYPE = TagSavedData.type(
            PrisaRo.id("blight"),
            BlightData::new,
            BlightData::load,
            (data, registries) -> data.save(new CompoundTag(), registries));

    /** chunk key -> packed (x << 32 | z & 0xffffffff) column positions. */
    private final Long2ObjectOpenHashMap<LongOpenHashSet> columnsByChunk = new Long2ObjectOpenHashMap<>();

    public static BlightData get(ServerLevel level) {
        return TagSavedData.get(level, TYPE, LEGACY_NAME);
    }

    /**
     * Puts x in the high 32 bits and z in the low 32. The mask stops a negative z from
     * sign-extending over x: x=-1, z=5 packs to 0xFFFFFFFF00000005, whereas an unmasked z=-1 would
     * set every bit.
     */
    private static long pack(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /**
     * The arithmetic shift keeps the sign, so a high word of 0xFFFFFFFF gives back x=-1; unpackZ
     * just keeps the low 32 bits.
     */
    public static int unpackX(long packed) {
        return (int) (packed >> 32);
    }

    public static int unpackZ(long packed) {
        return (int) packed;
    }

    /**
     * x >> 4 floors for negative values, so x=-1 lands in chunk -1, not 0. Marking a column that
     * is already stored adds nothing and does not set the dirty flag.
     */
    public void markCorrupted(int x, int z) {
        long chunk = ChunkPos.pack(x >> 4, z >> 4);
        if (columnsByChunk.computeIfAbsent(chunk, key -> new LongOpenHashSet()).add(pack(x, z))) {
            setDirty();
        }
    }

    public void remove(int x, int z) {
        long chunk = ChunkPos.pack(x >> 4, z >> 4);
        LongOpenHashSet set = columnsByChunk.get(chunk);
        if (set != null && set.remove(pack(x, z))) {
            // Dropping the emptied set keeps chunks() from listing chunks that have no corrupted
            // columns left.
            if (set.isEmpty()) {
                columnsByChunk.remove(chunk);
            }
            setDirty();
        }
    }

    public int count(long chunk) {
        LongOpenHashSet set = columnsByChunk.get(chunk);
        return set == null ? 0 : set.size();
    }

    public LongArrayList columns(long chunk) {
        LongOpenHashSet set = columnsByChunk.get(chunk);
        // Returns a fresh list, so callers can change it without touching the stored set.
        return set == null ? new LongArrayList() : new LongArrayList(set);
    }

    public List<Long> chunks() {
        return new ArrayList<>(columnsByChunk.keySet());
    }

    private CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        columnsByChunk.forEach((chunk, set) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("chunk", chunk);
            entry.put("columns", new LongArrayTag(set.toLongArray()));
            list.add(entry);
        });
        tag.put("chunks", list);
        return tag;
    }

    private static BlightData load(CompoundTag tag, HolderLookup.Provider registries) {
        BlightData data = new BlightData();
        ListTag list = tag.getListOrEmpty("chunks");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            // A missing or empty column array gives an empty set, and such entries are skipped,
            // which keeps the non-empty rule after loading; a missing chunk key falls back to 0.
            LongOpenHashSet set = new LongOpenHashSet(entry.getLongArray("columns").orElse(new long[0]));
            if (!set.isEmpty()) {
                data.columnsByChunk.put(entry.getLongOr("chunk", 0L), set);
            }
        }
        return data;
    }
}

// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (host API), written from the mod's callers.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT: an id byte, then the payload. */
public final class NbtIo {
    private NbtIo() {
    }

    /** Reads a gzipped file holding one compound tag. */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        // The accounter is ignored here, whereas Minecraft counts the bytes read against its
        // limit.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (readAnyTag(in) instanceof CompoundTag compound) return compound;
            throw new IOException("Root tag of " + file + " is not a compound");
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            writeAnyTag(tag, out);
        }
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        tag.write(out);
    }

    public static Tag readAnyTag(DataInput in) throws IOException {
        // Minecraft's compressed files put an empty root name after the id byte. This stub neither
        // writes nor reads that name.
        return read(in, in.readByte());
    }

    private static Tag read(DataInput in, byte id) throws IOException {
        return switch (id) {
            case 0 -> EndTag.INSTANCE;
            case 1 -> new ByteTag(in.readByte());
            case 3 -> new IntTag(in.readInt());
            case 4 -> new LongTag(in.readLong());
            case 5 -> new FloatTag(in.readFloat());
            case 6 -> new DoubleTag(in.readDouble());
            case 8 -> new StringTag(in.readUTF());
            case 9 -> {
                ListTag list = new ListTag();
                int size = in.readInt();
                for (int i = 0; i < size; i++) list.add(readAnyTag(in));
                yield list;
            }
            case 10 -> {
                CompoundTag compound = new CompoundTag();
                for (byte type = in.readByte(); type != 0; type = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, read(in, type));
                }
                yield compound;
            }
            case 11 -> {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                yield new IntArrayTag(data);
            }
            case 12 -> {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readLong();
                yield new LongArrayTag(data);
            }
            // Ids 2 (short) and 7 (byte array), which Minecraft reads, throw here.
            default -> throw new IOException("Unknown NBT tag id " + id);
        };
    }
}

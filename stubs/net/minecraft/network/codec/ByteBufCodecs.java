// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs (host API), written from the mod's callers.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Codecs over real netty buffers. Ints and lengths are VarInts; tags are binary NBT. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    /**
     * This stub reads tags with no size limit. Minecraft's TAG codec counts the bytes read against
     * a fixed quota and fails once it is exceeded.
     */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of((buffer, tag) -> {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buffer));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }, buffer -> {
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(buffer));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    });
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(tag -> {
        if (tag instanceof CompoundTag compound) return compound;
        throw new IllegalStateException("Not a compound tag: " + tag);
    }, compound -> compound);

    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** A string of at most maxLength characters, as its UTF-8 byte count then the bytes. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> {
            if (value.length() > maxLength) {
                // Minecraft throws netty's EncoderException when writing and DecoderException when
                // reading. This stub throws IllegalStateException for both, so a handler catching
                // only the netty types will not catch these.
                throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }, buffer -> {
            int length = readVarInt(buffer);
            if (length > maxLength * 3) throw new IllegalStateException("String too big (" + length + " bytes)");
            String value = buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
            if (value.length() > maxLength) {
                throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
            }
            return value;
        });
    }

    /** The value as the NBT its codec writes. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return TAG.map(tag -> codec.parse(NbtOps.INSTANCE, tag).getOrThrow(),
                value -> codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buffer, value) -> {
            buffer.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buffer, v));
        }, buffer -> buffer.readBoolean() ? Optional.of(codec.decode(buffer)) : Optional.empty());
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** A list of at most maxSize elements, as its size then the elements. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buffer, value) -> {
            // Minecraft signals an oversized list with EncoderException on write and
            // DecoderException on read, not IllegalStateException as here.
            if (value.size() > maxSize) throw new IllegalStateException(value.size() + " elements exceeded max size of " + maxSize);
            writeVarInt(buffer, value.size());
            for (V element : value) codec.encode(buffer, element);
        }, buffer -> {
            int size = readVarInt(buffer);
            if (size > maxSize) throw new IllegalStateException(size + " elements exceeded max size of " + maxSize);
            List<V> list = new ArrayList<>(Math.min(size, 65536));
            for (int i = 0; i < size; i++) list.add(codec.decode(buffer));
            return list;
        });
    }
}

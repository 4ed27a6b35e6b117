// Stand-in for Minecraft's net.minecraft.core.UUIDUtil (host API), written from the mod's callers.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

import java.util.List;
import java.util.UUID;

/**
 * Keeps only CODEC and STREAM_CODEC, while Minecraft's UUIDUtil also has string and lenient UUID
 * codecs and int-array helpers.
 */
public final class UUIDUtil {
    /** Four ints, most significant first (an int array in NBT). */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(ints -> ints.size() == 4
            ? DataResult.success(new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL,
                    (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL))
            : DataResult.error(() -> "Input is not a list of 4 ints: " + ints), uuid -> List.of(
            (int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
            (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()));
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buffer, uuid) -> {
        buffer.writeLong(uuid.getMostSignificantBits());
        buffer.writeLong(uuid.getLeastSignificantBits());
    }, buffer -> new UUID(buffer.readLong(), buffer.readLong()));

    private UUIDUtil() {
    }
}

// Stand-in for Minecraft's net.minecraft.util.ExtraCodecs (host API), written from the mod's callers.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public final class ExtraCodecs {
    /** Any NBT value, converted to and from the form of the ops. */
    public static final Codec<Tag> NBT = converting(NbtOps.INSTANCE);
    /** Any JSON value, converted to and from the form of the ops. */
    public static final Codec<JsonElement> JSON = converting(JsonOps.INSTANCE);
    public static final Codec<Integer> POSITIVE_INT = Codec.INT.validate(value -> value > 0
            ? DataResult.success(value) : DataResult.error(() -> "Value must be positive: " + value));

    private ExtraCodecs() {
    }

    /** Any value of the form of {@code own}, converted to and from the form of the ops. */
    private static <V> Codec<V> converting(DynamicOps<V> own) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, V input) {
                return DataResult.success(own.convertTo(ops, input));
            }

            @Override
            public <T> DataResult<V> parse(DynamicOps<T> ops, T input) {
                return DataResult.success(ops.convertTo(own, input));
            }
        };
    }
}

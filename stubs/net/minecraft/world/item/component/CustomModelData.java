// Stand-in for Minecraft's net.minecraft.world.item.component.CustomModelData (host API), written from the mod's callers.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import io.netty.buffer.ByteBuf;

/** Values that item models may select on. */
public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    /**
     * Colours are read here only as plain integers, while vanilla also accepts a list of red,
     * green and blue floats.
     */
    public static final Codec<CustomModelData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.listOf().optionalFieldOf("floats", List.of()).forGetter(CustomModelData::floats),
            Codec.BOOL.listOf().optionalFieldOf("flags", List.of()).forGetter(CustomModelData::flags),
            Codec.STRING.listOf().optionalFieldOf("strings", List.of()).forGetter(CustomModelData::strings),
            Codec.INT.listOf().optionalFieldOf("colors", List.of()).forGetter(CustomModelData::colors))
            .apply(i, CustomModelData::new));
    public static final StreamCodec<ByteBuf, CustomModelData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT.apply(ByteBufCodecs.list()), CustomModelData::floats,
            ByteBufCodecs.BOOL.apply(ByteBufCodecs.list()), CustomModelData::flags,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), CustomModelData::strings,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), CustomModelData::colors,
            CustomModelData::new);
}

// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (host API), written from the mod's callers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;

/** A view of a netty buffer (sharing its indexes and bytes) with Minecraft value helpers. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> enumClass) {
        return enumClass.getEnumConstants()[ByteBufCodecs.VAR_INT.decode(this)];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        ByteBufCodecs.VAR_INT.encode(this, value.ordinal());
        return this;
    }
}

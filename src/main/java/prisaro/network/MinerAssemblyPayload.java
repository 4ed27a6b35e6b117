/*
 * Sends a terminal position and a list of position-and-part entries to the client. There the
 * handler passes the whole payload to the consumer stored in ClientHooks. On the wire the terminal
 * comes first, then the entry count, then each entry's position followed by its part as a VarInt.
 */
package prisaro.network;

import prisaro.PrisaRo;
import prisaro.machine.ClientHooks;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C assembly highlight: the terminal position and the part list of a miner, with the
 * part each cell is, handed to the client hook.
 */
public record MinerAssemblyPayload(BlockPos terminal, List<Entry> entries) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MinerAssemblyPayload> TYPE =
            new CustomPacketPayload.Type<>(PrisaRo.id("miner_assembly"));

    public record Entry(BlockPos pos, int part) {
        /**
         * Package-private codec, used here as the element codec of the outer list.
         */
        static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Entry::pos,
                ByteBufCodecs.VAR_INT, Entry::part,
                Entry::new);
    }

    public static final StreamCodec<ByteBuf, MinerAssemblyPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, MinerAssemblyPayload::terminal,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(27)), MinerAssemblyPayload::entries,
            MinerAssemblyPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Hands off to the client hook. */
    public static void handle(MinerAssemblyPayload payload, IPayloadContext context) {
        // The whole record, terminal included, is handed to whatever consumer ClientHooks holds at
        // that moment.
        ClientHooks.assemblyHighlight.accept(payload);
    }
}

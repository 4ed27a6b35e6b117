/*
 * Carries a list of block positions from server to client, where the handler passes only that list
 * to the consumer stored in ClientHooks. No reply or state is kept on either side.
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
 * S2C fire-and-forget formation effect: the cells of a miner that just formed, handed
 * to the client hook.
 */
public record MinerFormationPayload(List<BlockPos> positions) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MinerFormationPayload> TYPE =
            new CustomPacketPayload.Type<>(PrisaRo.id("miner_formation"));

    public static final StreamCodec<ByteBuf, MinerFormationPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(27)), MinerFormationPayload::positions,
            MinerFormationPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Hands off to the client hook. */
    public static void handle(MinerFormationPayload payload, IPayloadContext context) {
        // Only the list is passed on, not the payload record as the assembly payload does.
        ClientHooks.formationEffect.accept(payload.positions());
    }
}

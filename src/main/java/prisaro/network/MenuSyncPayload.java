/*
 * Carries a container id and an NBT compound to the client. On receipt, the tag is applied only
 * when the player's open menu implements SyncedMenu and has the same id. A packet that arrives
 * after that menu was closed or replaced is dropped silently.
 */
package prisaro.network;

import prisaro.PrisaRo;
import prisaro.menu.SyncedMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C generic menu sync: carries a tag to the client's open menu if it has the given
 * container id and implements {@link SyncedMenu}.
 */
public record MenuSyncPayload(int containerId, CompoundTag data) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MenuSyncPayload> TYPE = new CustomPacketPayload.Type<>(PrisaRo.id("menu_sync"));

    /**
     * The container id is written as a VarInt and then the compound; this field order is the wire
     * order on both sides.
     */
    public static final StreamCodec<ByteBuf, MenuSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MenuSyncPayload::containerId,
            ByteBufCodecs.COMPOUND_TAG, MenuSyncPayload::data,
            MenuSyncPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MenuSyncPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof SyncedMenu menu
                && context.player().containerMenu.containerId == payload.containerId()) {
            menu.applySync(payload.data());
        }
    }
}

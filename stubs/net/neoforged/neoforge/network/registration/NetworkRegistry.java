// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry (host API): the registered payloads.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jspecify.annotations.Nullable;

/**
 * The client-bound payload types with their codecs and handlers. There is no connection in this
 * host: a sent payload is written with its codec and read back (as the wire would), then handed to
 * the receiver the launcher installed, which runs {@link #handle} on the client side.
 */
public final class NetworkRegistry {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
    }

    private static final Map<Identifier, Registration<?>> CLIENTBOUND = new ConcurrentHashMap<>();
    private static volatile @Nullable BiConsumer<ServerPlayer, CustomPacketPayload> clientReceiver;

    private NetworkRegistry() {
    }

    static void register(Registration<?> registration) {
        Identifier id = registration.type().id();
        if (CLIENTBOUND.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " is registered twice");
        }
    }

    /** Installed by the launcher: receives every client-bound payload with the player it is for. */
    public static void setClientReceiver(@Nullable BiConsumer<ServerPlayer, CustomPacketPayload> receiver) {
        clientReceiver = receiver;
    }

    /** Sends a payload to a player's client: encoded, decoded, then given to the client receiver (if any). */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = roundTrip(registration(payload), payload, player.registryAccess());
        BiConsumer<ServerPlayer, CustomPacketPayload> receiver = clientReceiver;
        if (receiver != null) {
            receiver.accept(player, received);
        }
    }

    /** Runs the registered client handler of the payload. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(T payload, IPayloadContext context) {
        ((Registration<T>) registration(payload)).handler().handle(payload, context);
    }

    private static Registration<?> registration(CustomPacketPayload payload) {
        Registration<?> registration = CLIENTBOUND.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(Registration<T> registration, CustomPacketPayload payload,
            RegistryAccess registries) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        try {
            registration.codec().encode(buffer, (T) payload);
            return registration.codec().decode(buffer);
        } finally {
            buffer.release();
        }
    }
}

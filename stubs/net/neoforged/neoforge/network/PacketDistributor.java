// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (host API), written from the mod's callers.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Sends client-bound payloads through {@link NetworkRegistry}. */
public final class PacketDistributor {
    /** How far (in chunks) a player sees, and so tracks, chunks. */
    private static final int VIEW_DISTANCE = 10;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.sendToClient(player, other);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("No server is running");
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    /** To the players of the level whose view reaches the chunk. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            ChunkPos at = ChunkPos.containing(player.blockPosition());
            if (Math.max(Math.abs(at.x() - chunk.x()), Math.abs(at.z() - chunk.z())) <= VIEW_DISTANCE) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }
}

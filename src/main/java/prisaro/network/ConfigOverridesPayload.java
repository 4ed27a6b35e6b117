/*
 * Mirrors the server's effective configuration to clients as one JSON string. On the server,
 * snapshot serializes DfmConfig.effectiveValues() and adds a "__scripted" array holding the
 * override keys; the result is sent to a player at login, or to everyone through sendToAll. On the
 * client, handle parses the JSON, decodes each value and validates it with
 * DfmConfig.checkedOverride, logging and skipping rejected entries. It then hands the values and
 * the scripted key set to DfmConfig.acceptRemoteValues.
 */
package prisaro.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import prisaro.DfmConfig;
import prisaro.PrisaRo;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Effective configuration mirrored from the server to its clients. */
public record ConfigOverridesPayload(String json) implements CustomPacketPayload {
    public static final Type<ConfigOverridesPayload> TYPE =
            new Type<>(PrisaRo.id("config_overrides"));
    public static final StreamCodec<ByteBuf, ConfigOverridesPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.stringUtf8(262_144), ConfigOverridesPayload::json,
                    ConfigOverridesPayload::new);
    private static final Gson GSON = new Gson();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static ConfigOverridesPayload current() {
        return new ConfigOverridesPayload(snapshot());
    }

    private static String snapshot() {
        JsonObject root = GSON.toJsonTree(DfmConfig.effectiveValues()).getAsJsonObject();
        // The receiver reads this reserved key as the scripted-key list and skips it when
        // collecting values.
        root.add("__scripted", GSON.toJsonTree(DfmConfig.overrides().keySet()));
        return GSON.toJson(root);
    }

    /**
     * Turns JSON back into plain Java values: arrays become immutable lists decoded recursively,
     * booleans become Boolean, any number becomes BigDecimal, and every other primitive becomes a
     * String. For example, [2, true, "x"] becomes List[2, TRUE, "x"], so checkedOverride must
     * accept BigDecimal where it expects numbers.
     */
    private static Object decode(JsonElement value) {
        if (value.isJsonArray()) {
            List<Object> items = new ArrayList<>();
            value.getAsJsonArray().forEach(item -> items.add(decode(item)));
            return List.copyOf(items);
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isBoolean() ? primitive.getAsBoolean()
                : primitive.isNumber() ? primitive.getAsBigDecimal()
                : primitive.getAsString();
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, current());
        }
    }

    public static void sendToAll() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // No server exists on a client without an integrated world; the send is queued with
        // execute so it runs on the server thread.
        if (server != null && server.isRunning()) {
            server.execute(() -> PacketDistributor.sendToAllPlayers(current()));
        }
    }

    public static void handle(ConfigOverridesPayload payload, IPayloadContext context) {
        Map<String, Object> values = new HashMap<>();
        JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
        Set<String> scripted = new HashSet<>();
        if (root.has("__scripted")) root.getAsJsonArray("__scripted").forEach(key -> scripted.add(key.getAsString()));
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            if (entry.getKey().equals("__scripted")) continue;
            try {
                // checkedOverride signals an invalid key or value with IllegalArgumentException,
                // so one bad entry is dropped without losing the rest.
                values.put(entry.getKey(), DfmConfig.checkedOverride(entry.getKey(), decode(entry.getValue())));
            } catch (IllegalArgumentException e) {
                PrisaRo.LOGGER.warn("Ignoring configuration value from the server: {}", e.getMessage());
            }
        }
        // Without a scripted list, every received value counts as scripted and is laid over the local file values.
        if (!root.has("__scripted")) {
            scripted.addAll(values.keySet());
            // A copy of the local file values is overlaid with the received values, so keys the
            // server did not send keep their local values.
            Map<String, Object> complete = new HashMap<>(DfmConfig.fileValues());
            complete.putAll(values);
            values = complete;
        }
        DfmConfig.acceptRemoteValues(values, scripted);
    }
}

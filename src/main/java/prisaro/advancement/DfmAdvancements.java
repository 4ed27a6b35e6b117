package prisaro.advancement;

import prisaro.PrisaRo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Server-side advancement-trigger emitters - a single custom trigger keyed by an event-id
 * string, so advancements pick their event in the trigger's 'event' filter instead of needing
 * a separate trigger type per event. All emission goes through 'award'.
 */
public final class DfmAdvancements {
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, PrisaRo.MOD_ID);

    /** The single DFM trigger, event id in the filter. */
    public static final DeferredHolder<CriterionTrigger<?>, DfmTrigger> EVENT =
            TRIGGERS.register("event", DfmTrigger::new);

    // ---- Event ids ----

    public static final String MINER_FORMED = "miner_formed";
    public static final String FIRST_ORE = "first_ore";
    public static final String COLUMN_DRAINED = "column_drained";
    public static final String MATTER_INJECTED = "matter_injected";
    public static final String TRASH_TO_TREASURE = "trash_to_treasure";
    public static final String ORE_FILTERED = "ore_filtered";
    public static final String MAX_SPEED = "max_speed";
    public static final String THOUSAND_PER_SECOND = "thousand_per_second";
    public static final String WARDEN_HEALED = "warden_healed";
    public static final String WORLD_DRAINED = "world_drained";
    public static final String SLAG_RECOVERED = "slag_recovered";
    public static final String NAUTILUS_SHELL_CREATED = "nautilus_shell_created";
    public static final String REINFORCED_EYE_USED = "reinforced_eye_used";

    /** Radius for region-scoped emissions. */
    public static final double NEARBY = 32.0;
    /** Per-event cooldown in game ticks used by {@link Throttle}. */
    private static final long REPEAT_TICKS = 100L;

    private DfmAdvancements() {}

    /** The common case: emit straight at the player who triggered the mechanism. */
    public static void award(ServerPlayer player, String event) {
        // A null player is silently ignored, so callers can pass a player lookup that may have
        // found no one.
        if (player != null) EVENT.get().trigger(player, event);
    }

    /** Emit to every player within `radius` of `pos` who also passes `eligible`. */
    public static void awardNearby(ServerLevel level, Vec3 pos, double radius,
            String event, Predicate<ServerPlayer> eligible) {
        for (ServerPlayer p : level.players()) {
            // Compares squared distances to avoid a square root. The boundary is inclusive: at
            // NEARBY, anyone up to 32 blocks away passes (1024 squared).
            if (p.position().distanceToSqr(pos) <= radius * radius && eligible.test(p)) {
                award(p, event);
            }
        }
    }

    /** Everyone within NEARBY range of the block gets credit. */
    public static void awardNearby(ServerLevel level, BlockPos pos, String event) {
        awardNearby(level, Vec3.atCenterOf(pos), NEARBY, event, p -> true);
    }

    /** The owner when online, else everyone nearby. */
    public static void awardOwner(ServerLevel level, UUID owner, BlockPos pos, String event) {
        // A null owner, or an owner who is not online, falls back to the nearby players. An online
        // owner is credited wherever they are, even in another dimension.
        ServerPlayer player = (owner == null) ? null
                : level.getServer().getPlayerList().getPlayer(owner);
        if (player != null) award(player, event);
        else awardNearby(level, pos, event);
    }

    /**
     * Per-event cooldown (game ticks) for continuously-firing mechanisms. An event is ready
     * again once the cooldown has passed or the game time has gone backwards.
     */
    public static final class Throttle {
        /**
         * Keyed only by event id, not by player, so a single Throttle gates an event for everyone
         * sharing it.
         */
        private final Map<String, Long> last = new HashMap<>();

        public boolean ready(String event, long gameTime) {
            Long prev = last.get(event);
            // The first call for an event is always ready. With prev = 1000, a call at 1050 is
            // refused (gap 50 < 100) and ready again at 1100. A time before prev counts as ready.
            // Only successful calls update the stored time, so the cooldown counts from the last
            // emission.
            if (prev != null && gameTime - prev < REPEAT_TICKS && gameTime >= prev) return false;
            last.put(event, gameTime);
            return true;
        }
    }
}

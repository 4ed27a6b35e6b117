// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements (host API), written from the mod's callers.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;

/**
 * One player's progress on every advancement. Each criterion not yet obtained listens on its
 * trigger; a trigger that fires for the player awards the criterion, and a completed
 * advancement grants its rewards.
 */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player, ServerAdvancementManager manager) {
        this.player = player;
        if (manager != null) manager.getAllAdvancements().forEach(this::registerListeners);
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, holder -> new AdvancementProgress(holder.value().requirements()));
    }

    /** Marks the criterion obtained; on completion grants the rewards. True when it was newly obtained. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress current = getOrStartProgress(advancement);
        boolean wasDone = current.isDone();
        if (!current.grantProgress(criterion)) return false;
        unlisten(advancement, criterion, advancement.value().criteria().get(criterion));
        if (!wasDone && current.isDone()) {
            // A completed advancement waits on nothing any more.
            advancement.value().criteria().forEach((name, other) -> unlisten(advancement, name, other));
            advancement.value().rewards().grant(player);
        }
        return true;
    }

    /** Stops listening on every trigger (as when the player leaves). */
    public void clearTriggers() {
        for (CriterionTrigger<?> trigger : BuiltInRegistries.TRIGGER_TYPES) trigger.removePlayerListeners(this);
    }

    private void registerListeners(AdvancementHolder advancement) {
        AdvancementProgress current = getOrStartProgress(advancement);
        advancement.value().criteria().forEach((name, criterion) -> {
            if (!current.isObtained(name)) listen(advancement, name, criterion);
        });
    }

    private <T extends CriterionTriggerInstance> void listen(AdvancementHolder advancement, String name, Criterion<T> criterion) {
        criterion.trigger().addPlayerListener(this, new CriterionTrigger.Listener<>(criterion.triggerInstance(), advancement, name));
    }

    private <T extends CriterionTriggerInstance> void unlisten(AdvancementHolder advancement, String name, Criterion<T> criterion) {
        criterion.trigger().removePlayerListener(this, new CriterionTrigger.Listener<>(criterion.triggerInstance(), advancement, name));
    }
}

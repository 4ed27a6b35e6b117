// Stand-in for Minecraft's net.minecraft.advancements.triggers.SimpleCriterionTrigger (host API), written from the mod's callers.
package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.advancements.criterion.ContextAwarePredicate;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/** A trigger that keeps its listeners per player and fires those whose instance accepts the event. */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, Set<CriterionTrigger.Listener<T>>> players = new HashMap<>();

    @Override
    public final void addPlayerListener(PlayerAdvancements advancements, CriterionTrigger.Listener<T> listener) {
        players.computeIfAbsent(advancements, key -> new LinkedHashSet<>()).add(listener);
    }

    @Override
    public final void removePlayerListener(PlayerAdvancements advancements, CriterionTrigger.Listener<T> listener) {
        Set<CriterionTrigger.Listener<T>> listeners = players.get(advancements);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) players.remove(advancements);
        }
    }

    @Override
    public final void removePlayerListeners(PlayerAdvancements advancements) {
        players.remove(advancements);
    }

    /** Awards every criterion of this player that waits on this trigger and whose instance passes the test. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        PlayerAdvancements advancements = player.getAdvancements();
        Set<CriterionTrigger.Listener<T>> listeners = players.get(advancements);
        if (listeners == null) return;
        List<CriterionTrigger.Listener<T>> passed = new ArrayList<>();
        for (CriterionTrigger.Listener<T> listener : listeners) {
            T instance = listener.trigger();
            if (instance.player().map(predicate -> predicate.matches(player)).orElse(true) && test.test(instance)) {
                passed.add(listener);
            }
        }
        passed.forEach(listener -> listener.run(advancements));
    }

    /** A trigger instance with the usual optional condition on the player. */
    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}

// Stand-in for Minecraft's net.minecraft.advancements.criterion.ContextAwarePredicate (host API), written from the mod's callers.
package net.minecraft.advancements.criterion;

import net.minecraft.world.entity.Entity;

/**
 * Conditions on an entity taking part in a criterion. The stand-in reads only the empty
 * condition list (EntityPredicate.ADVANCEMENT_CODEC), which every entity meets.
 */
public final class ContextAwarePredicate {
    static final ContextAwarePredicate ANY = new ContextAwarePredicate();

    private ContextAwarePredicate() {
    }

    public boolean matches(Entity entity) {
        return true;
    }
}

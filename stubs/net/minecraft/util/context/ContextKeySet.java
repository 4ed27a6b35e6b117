// Stand-in for Minecraft's net.minecraft.util.context.ContextKeySet (host API), written from the mod's callers.
package net.minecraft.util.context;

import java.util.LinkedHashSet;
import java.util.Set;

/** The keys a context may have. */
public final class ContextKeySet {
    private final Set<ContextKey<?>> allowed;

    private ContextKeySet(Set<ContextKey<?>> allowed) {
        this.allowed = Set.copyOf(allowed);
    }

    public Set<ContextKey<?>> allowed() {
        return allowed;
    }

    public static class Builder {
        private final Set<ContextKey<?>> allowed = new LinkedHashSet<>();

        public Builder optional(ContextKey<?> key) {
            allowed.add(key);
            return this;
        }

        public ContextKeySet build() {
            return new ContextKeySet(allowed);
        }
    }
}

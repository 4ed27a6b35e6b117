// Stand-in for Minecraft's net.minecraft.util.context.ContextMap (host API), written from the mod's callers.
package net.minecraft.util.context;

import java.util.IdentityHashMap;
import java.util.Map;

/** Values by ContextKey, checked against a ContextKeySet when built (nothing here reads them back). */
public final class ContextMap {
    private ContextMap() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<ContextKey<?>, Object> params = new IdentityHashMap<>();

        public <T> Builder set(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        /** Fails when a key is not allowed. */
        public ContextMap buildAndValidate(ContextKeySet keys) {
            for (ContextKey<?> key : params.keySet()) {
                if (!keys.allowed().contains(key)) {
                    throw new IllegalArgumentException("Parameters not allowed in this parameter set: " + key);
                }
            }
            return new ContextMap();
        }
    }
}

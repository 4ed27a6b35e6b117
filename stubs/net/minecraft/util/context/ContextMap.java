// Stand-in for Minecraft's net.minecraft.util.context.ContextMap (host API), written from the mod's callers.
package net.minecraft.util.context;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import org.jspecify.annotations.Nullable;

/** Values by ContextKey, checked against a ContextKeySet when built. */
public final class ContextMap {
    private final Map<ContextKey<?>, Object> params;

    private ContextMap(Map<ContextKey<?>, Object> params) {
        this.params = params;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean has(ContextKey<?> key) {
        return params.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getOptional(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public <T> T getOrThrow(ContextKey<T> key) {
        T value = getOptional(key);
        if (value == null) {
            throw new NoSuchElementException(key.name().toString());
        }
        return value;
    }

    public static final class Builder {
        private final Map<ContextKey<?>, Object> params = new IdentityHashMap<>();

        public <T> Builder set(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        /** Fails when a required key is missing or a key is not allowed. */
        public ContextMap buildAndValidate(ContextKeySet keys) {
            for (ContextKey<?> key : params.keySet()) {
                if (!keys.allowed().contains(key)) {
                    throw new IllegalArgumentException("Parameters not allowed in this parameter set: " + key);
                }
            }
            for (ContextKey<?> key : keys.required()) {
                if (!params.containsKey(key)) {
                    throw new IllegalArgumentException("Missing required parameters: " + key);
                }
            }
            return new ContextMap(new IdentityHashMap<>(params));
        }
    }
}

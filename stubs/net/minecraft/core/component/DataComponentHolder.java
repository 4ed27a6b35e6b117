// Stand-in for Minecraft's net.minecraft.core.component.DataComponentHolder (host API), written from the mod's callers.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

/** Something that carries a data component map (an item stack). */
public interface DataComponentHolder extends DataComponentGetter {
    DataComponentMap getComponents();

    @Override
    default <T> @Nullable T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    default boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }
}

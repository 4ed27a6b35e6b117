// Stand-in for Minecraft's net.minecraft.core.component.DataComponentGetter (host API), written from the mod's callers.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

/** Reads data component values by type. */
public interface DataComponentGetter {
    <T> @Nullable T get(DataComponentType<? extends T> type);
}

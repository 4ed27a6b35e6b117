// Stand-in for Minecraft's net.minecraft.gametest.framework.TestEnvironmentDefinition (host API), written from the mod's callers.
package net.minecraft.gametest.framework;

import com.mojang.serialization.MapCodec;

import net.minecraft.server.level.ServerLevel;

/** Prepares a level for a batch of tests; the value setup returns is handed back to teardown. */
public interface TestEnvironmentDefinition<T> {
    T setup(ServerLevel level);

    void teardown(ServerLevel level, T value);

    MapCodec<? extends TestEnvironmentDefinition<T>> codec();
}

// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestInstance (host API), written from the mod's callers.
package net.minecraft.gametest.framework;

import net.minecraft.core.Holder;

/** A registered test: its data and what it runs on a helper. */
public abstract class GameTestInstance {
    private final TestData<Holder<TestEnvironmentDefinition<?>>> info;

    protected GameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        this.info = info;
    }

    public TestData<Holder<TestEnvironmentDefinition<?>>> info() {
        return info;
    }

    public abstract void run(GameTestHelper helper);
}

// Stand-in for Minecraft's net.minecraft.gametest.framework.FunctionGameTestInstance (host API), written from the mod's callers.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** A test that runs a registered test function. */
public final class FunctionGameTestInstance extends GameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
                                    TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
        this.function = function;
    }

    @Override
    public void run(GameTestHelper helper) {
        BuiltInRegistries.TEST_FUNCTION.getValueOrThrow(function).accept(helper);
    }
}

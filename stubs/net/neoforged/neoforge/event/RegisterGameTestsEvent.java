// Stand-in for NeoForge's net.neoforged.neoforge.event.RegisterGameTestsEvent (host API), written from the mod's callers.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus; keeps the test environments and test instances the mods register, by id. */
public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, Holder<TestEnvironmentDefinition<?>>> environments = new LinkedHashMap<>();
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> definition) {
        // A direct holder with no registry key, unlike NeoForge, which registers the environment
        // in its registry and returns that holder.
        Holder<TestEnvironmentDefinition<?>> holder = Holder.direct(definition);
        if (environments.putIfAbsent(id, holder) != null) {
            throw new IllegalArgumentException("Duplicate test environment " + id);
        }
        return holder;
    }

    public void registerTest(Identifier id, GameTestInstance test) {
        if (tests.putIfAbsent(id, test) != null) {
            throw new IllegalArgumentException("Duplicate game test " + id);
        }
    }

    public Map<Identifier, Holder<TestEnvironmentDefinition<?>>> getEnvironments() {
        return Collections.unmodifiableMap(environments);
    }

    public Map<Identifier, GameTestInstance> getTests() {
        return Collections.unmodifiableMap(tests);
    }
}

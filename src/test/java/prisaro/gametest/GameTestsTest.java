/*
 * Reads the private CLASSES list of DfmGameTests by reflection, counts every method annotated with
 * @GameTest and collects their batch names. It checks that the host registered that many tests and
 * one environment per batch, and that each test id is in the test function registry.
 */
package prisaro.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.loading.StandInLauncher;

/** G1: the GameTests of every class DfmGameTests lists are registered (the *GameTestsTest classes run them in the host's runner). */
class GameTestsTest {
    private static final StandInLauncher HOST = StandInLauncher.boot();

    @Test
    @SuppressWarnings("unchecked")
    void everyGameTestOfTheListedClassesIsRegistered() throws ReflectiveOperationException {
        Field field = DfmGameTests.class.getDeclaredField("CLASSES");
        // CLASSES is private, so it must be made accessible before it can be read.
        field.setAccessible(true);
        int tests = 0;
        Set<String> batches = new HashSet<>();
        for (Class<?> type : (List<Class<?>>) field.get(null)) {
            for (Method method : type.getDeclaredMethods()) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test != null) {
                    tests++;
                    // A blank batch is counted as "default", so unbatched tests add one
                    // environment.
                    batches.add(test.batch().isEmpty() ? "default" : test.batch());
                }
            }
        }
        assertEquals(tests, HOST.gameTests.getTests().size());
        // One environment per distinct batch name.
        assertEquals(batches.size(), HOST.gameTests.getEnvironments().size());
        HOST.gameTests.getTests().keySet().forEach(id ->
                assertTrue(BuiltInRegistries.TEST_FUNCTION.containsKey(id), "test function " + id));
    }
}

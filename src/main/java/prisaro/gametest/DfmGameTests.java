package prisaro.gametest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import prisaro.PrisaRo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration and environment for all game tests.
 *
 * <ul>
 *   <li>The test functions are found by reflection over the listed classes and registered
 *       programmatically.</li>
 *   <li>Tests are grouped by the batch of their {@code GameTest} annotation: one environment
 *       per batch, each moving spawn away while it runs.</li>
 * </ul>
 */
public final class DfmGameTests {
    /**
     * Every class with {@link GameTest} methods. A class outside this list registers no
     * tests.
     */
    private static final List<Class<?>> CLASSES = List.of(
        BenchmarkGameTests.class,
        ContentGameTests.class,
        CrusherGameTests.class,
        ElectricFurnaceGameTests.class,
        EnergyGameTests.class,
        MatterGameTests.class,
        MinerGameTests.class,
        OptimizationGameTests.class,
        ProgressionGameTests.class,
        ProtectionGameTests.class,
        TankGameTests.class,
        ThroughputGameTests.class
    );

    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
        DeferredRegister.create(Registries.TEST_FUNCTION, "prisaro");

    private static final DeferredRegister<MapCodec<? extends TestEnvironmentDefinition<?>>> ENVIRONMENT_TYPES =
        DeferredRegister.create(Registries.TEST_ENVIRONMENT_DEFINITION_TYPE, "prisaro");

    /** The environment this mod's tests run in — see {@link SpawnAway}. */
    static {
        // Registered when the class loads, before register attaches this register to the bus.
        ENVIRONMENT_TYPES.register("spawn_away", () -> SpawnAway.CODEC);
    }

    private DfmGameTests() {
    }

    public static void register(IEventBus modBus) {
        for (Class<?> type : CLASSES) {
            // Only methods declared in the listed class itself are found, not inherited ones.
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(GameTest.class)) {
                    // The registry key is this same id without the "prisaro:"
                    // namespace, so deriving both from one method guarantees they match.
                    FUNCTIONS.register(id(method).getPath(), () -> helper -> invoke(method, helper));
                }
            }
        }

        // Every test function must be added before the register is attached to the bus.
        FUNCTIONS.register(modBus);
        ENVIRONMENT_TYPES.register(modBus);
        modBus.addListener(DfmGameTests::onRegisterGameTests);
    }

    private static void onRegisterGameTests(RegisterGameTestsEvent event) {
        Map<String, Holder<TestEnvironmentDefinition<?>>> environments = new HashMap<>();

        for (Class<?> type : CLASSES) {
            for (Method method : type.getDeclaredMethods()) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test == null) {
                    continue;
                }

                // Tests without a batch share the "default" batch, whose environment id is
                // prisaro:batch/default.
                String batch = test.batch().isEmpty() ? "default" : test.batch();
                // Each batch name gets one registered environment, shared by all of its tests.
                var environment = environments.computeIfAbsent(batch, name -> event.registerEnvironment(
                    PrisaRo.id("batch/" + name),
                    new SpawnAway(name)
                ));

                // The same id the function was registered under, so each test instance finds its
                // function.
                Identifier id = id(method);
                TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                    environment,
                    Level.OVERWORLD,
                    PrisaRo.id(test.template()),
                    test.timeoutTicks(),
                    test.setupTicks(),
                    test.required(),
                    Rotation.NONE,
                    false,
                    1,
                    1,
                    test.skyAccess(),
                    0
                );
                event.registerTest(id, new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION, id), data));
            }
        }
    }

    /**
     * Moves spawn {@value DISTANCE} blocks along X, toward the other side of the origin,
     * while the tests run, so players appearing at it land far from the tests and cannot
     * disturb an assertion. Teardown puts spawn back as it was.
     */
    private record SpawnAway(String batch) implements TestEnvironmentDefinition<LevelData.RespawnData> {
        /**
         * Only the batch name is encoded, which is all a SpawnAway holds.
         */
        static final MapCodec<SpawnAway> CODEC = Codec.STRING.fieldOf("batch")
            .xmap(SpawnAway::new, SpawnAway::batch);

        /** How far spawn is moved along X. */
        private static final int DISTANCE = 100_000;

        @Override
        public LevelData.RespawnData setup(ServerLevel level) {
            LevelData.RespawnData original = level.getRespawnData();
            BlockPos pos = original.pos();
            // Spawn at X = 50 moves to -99950, at X = 0 or -20 to 100000 or 99980. It is always
            // 100000 blocks from where it was, on the side that leads away from the origin when X
            // is positive.
            level.setRespawnData(LevelData.RespawnData.of(
                original.globalPos().dimension(),
                pos.offset(pos.getX() > 0 ? -DISTANCE : DISTANCE, 0, 0),
                original.yaw(),
                original.pitch()
            ));
            // The returned original is what teardown receives and restores.
            return original;
        }

        @Override
        public void teardown(ServerLevel level, LevelData.RespawnData original) {
            level.setRespawnData(original);
        }

        @Override
        public MapCodec<SpawnAway> codec() {
            return CODEC;
        }
    }

    private static Identifier id(Method method) {
        // invoke calls the method with a null receiver, so an instance method is rejected here, at
        // registration, instead of failing when the test runs.
        if (!Modifier.isStatic(method.getModifiers())) {
            throw new IllegalStateException("GameTest " + method + " must be static");
        }
        // For ContentGameTests.allRecipeDefinitionsLoad this gives
        // prisaro:content_game_tests/all_recipe_definitions_load.
        return PrisaRo.id(snake(method.getDeclaringClass().getSimpleName()) + "/" + snake(method.getName()));
    }

    /**
     * Only a lowercase letter or digit followed by a capital gets an underscore, so a run of
     * capitals such as "AB" stays together.
     */
    private static String snake(String name) {
        // lowercase is forced to Locale.ROOT: this result is namespaced into identifier
        // registry keys, so it has to match across any JVM default locale (e.g. tr_TR)
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }

    private static void invoke(Method method, GameTestHelper helper) {
        try {
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            // Rethrowing unwrapped preserves the original assertion message.
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            // Checked exceptions from the test method are wrapped, since this lambda cannot throw
            // them.
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

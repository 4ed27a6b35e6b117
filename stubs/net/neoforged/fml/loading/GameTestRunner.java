// Stand-in for the host's GameTest runner (Minecraft's test batches and runner).
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs registered GameTests by id. Tests are grouped into batches by environment: the environment
 * is set up before its batch and torn down after it. Each test gets a fresh empty area of its
 * template's size on the flat terrain of its level, {@value #SPACING} blocks from any other test,
 * waits its setup ticks, then runs and the host ticks until it succeeds, fails (also when a tick
 * throws) or times out.
 * Templates are not written: the template's name gives only the area's size.
 */
public final class GameTestRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(GameTestRunner.class);
    private static final int SPACING = 1024;
    private static final Map<String, Vec3i> TEMPLATE_SIZES = Map.of(
            "empty_small", new Vec3i(8, 8, 8),
            "empty_large", new Vec3i(16, 16, 16));

    /** How a test ended: its failure's message is null when it succeeded. */
    public record Result(Identifier id, boolean succeeded, @Nullable String failure, int ticks) {
    }

    private final StandInLauncher host;
    private int areas;

    GameTestRunner(StandInLauncher host) {
        this.host = host;
    }

    /** Runs the tests (registered ids) batch by batch; the results come in the order of the ids. */
    public List<Result> run(List<Identifier> ids) {
        Map<Holder<TestEnvironmentDefinition<?>>, List<Identifier>> batches = new LinkedHashMap<>();
        for (Identifier id : ids) {
            batches.computeIfAbsent(test(id).info().environment(), env -> new ArrayList<>()).add(id);
        }
        Map<Identifier, Result> results = new LinkedHashMap<>();
        batches.forEach((environment, batch) -> runBatch(environment.value(), batch, results));
        return ids.stream().map(results::get).toList();
    }

    private GameTestInstance test(Identifier id) {
        GameTestInstance test = host.gameTests.getTests().get(id);
        if (test == null) throw new IllegalArgumentException("No GameTest " + id);
        return test;
    }

    private <T> void runBatch(TestEnvironmentDefinition<T> environment, List<Identifier> batch, Map<Identifier, Result> results) {
        ServerLevel level = host.server.getLevel(test(batch.getFirst()).info().dimension());
        T value = environment.setup(level);
        try {
            batch.forEach(id -> results.put(id, runTest(id, test(id))));
        } finally {
            environment.teardown(level, value);
        }
    }

    private Result runTest(Identifier id, GameTestInstance test) {
        Vec3i size = TEMPLATE_SIZES.get(test.info().structure().getPath());
        if (size == null) return new Result(id, false, "No area for the template " + test.info().structure(), 0);
        BlockPos origin = new BlockPos(SPACING * ++areas, StandInLauncher.SURFACE_Y + 1, SPACING);
        GameTestHelper helper = new GameTestHelper(host.server.getLevel(test.info().dimension()), origin, size);
        for (int i = 0; i < test.info().setupTicks(); i++) host.tick();
        int ticks = 0;
        try {
            test.run(helper);
        } catch (Throwable t) {
            helper.setFailure(t);
        }
        while (!helper.isDone()) {
            if (ticks >= test.info().maxTicks()) {
                helper.timeOut();
                break;
            }
            try {
                host.tick();
            } catch (RuntimeException e) {
                // Something the test set going threw while the level ticked.
                helper.setFailure(e);
            }
            ticks++;
            helper.runTick();
        }
        // As the area is left behind, so are the mobs and items the test made: they stop ticking.
        helper.getLevel().getEntities(null, helper.getBounds().inflate(SPACING / 2.0), entity -> !(entity instanceof Player))
                .forEach(Entity::discard);
        Throwable failure = helper.getFailure();
        if (failure != null && !(failure instanceof GameTestAssertException)) {
            LOGGER.error("GameTest {} failed with an exception", id, failure);
        }
        return new Result(id, helper.hasSucceeded(), failure == null ? null
                : failure instanceof GameTestAssertException ? failure.getMessage() : failure.toString(), ticks);
    }
}

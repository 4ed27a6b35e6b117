// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper (host API), written from the mod's callers.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

/**
 * A running test's view of its area in a level: positions are relative to the area's origin.
 * The runner calls {@link #runTick()} once per game tick after the level ticked, {@link #timeOut()}
 * when the time limit is reached, {@link #setFailure} when the test function throws, and reads
 * {@link #isDone()}, {@link #hasSucceeded()} and {@link #getFailure()}.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final Vec3i size;
    private final List<Delayed> delayed = new ArrayList<>();
    private final List<Runnable> eachTick = new ArrayList<>();
    private final List<Runnable> successConditions = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    private Throwable failure;
    private Throwable lastRetryFailure;

    private record Delayed(long tick, Runnable task) {
    }

    public GameTestHelper(ServerLevel level, BlockPos origin, Vec3i size) {
        this.level = level;
        this.origin = origin.immutable();
        this.size = size;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative);
    }

    public BlockPos relativePos(BlockPos absolute) {
        return absolute.subtract(origin);
    }

    public AABB getBounds() {
        return new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size.getX(), origin.getY() + size.getY(), origin.getZ() + size.getZ());
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public <T extends BlockEntity> T getBlockEntity(BlockPos pos, Class<T> type) {
        BlockEntity be = level.getBlockEntity(absolutePos(pos));
        if (be == null) {
            throw new GameTestAssertException("Missing block entity at " + pos);
        }
        if (!type.isInstance(be)) {
            throw new GameTestAssertException("Block entity at " + pos + " is " + be.getClass().getSimpleName()
                    + ", not " + type.getSimpleName());
        }
        return type.cast(be);
    }

    public void destroyBlock(BlockPos pos) {
        level.destroyBlock(absolutePos(pos), false);
    }

    /** Spawns a new entity of the type standing on the centre of the block position. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        E entity = type.create(level, EntitySpawnReason.NATURAL);
        if (entity == null) {
            throw new GameTestAssertException("Could not create " + type);
        }
        BlockPos at = absolutePos(pos);
        entity.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
        level.addFreshEntity(entity);
        return entity;
    }

    /** A player in the test's level that is in no player list, with the game type's abilities. */
    public Player makeMockPlayer(GameType gameType) {
        Player player = new Player(level, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isSpectator() {
                return gameType == GameType.SPECTATOR;
            }
        };
        Abilities abilities = player.getAbilities();
        abilities.instabuild = gameType == GameType.CREATIVE;
        abilities.invulnerable = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.mayBuild = gameType == GameType.SURVIVAL || gameType == GameType.CREATIVE;
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) {
            throw new GameTestAssertException("Expected " + block + ", got " + state.getBlock() + " at " + pos);
        }
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        BlockState state = getBlockState(pos);
        if (!state.hasProperty(property)) {
            throw new GameTestAssertException("Block " + state.getBlock() + " at " + pos + " has no property "
                    + property.getName());
        }
        T actual = state.getValue(property);
        if (!actual.equals(value)) {
            throw new GameTestAssertException("Expected " + property.getName() + " " + value + ", got " + actual
                    + " at " + pos);
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        if (failure == null) {
            succeeded = true;
        }
    }

    /** Succeeds on the first tick on which the condition runs without a failed assertion. */
    public void succeedWhen(Runnable condition) {
        successConditions.add(condition);
    }

    public void runAfterDelay(long delay, Runnable task) {
        delayed.add(new Delayed(tick + delay, task));
    }

    public void onEachTick(Runnable task) {
        eachTick.add(task);
    }

    /** Runs the tasks of one game tick: due delayed tasks, each-tick tasks, then the success conditions. */
    public void runTick() {
        // Minecraft's GameTestHelper has no runTick, timeOut, setFailure or isDone; there, the
        // test info object drives ticks, delayed tasks and timeouts, so the order of steps in this
        // method is the stub's own.
        if (isDone()) {
            return;
        }
        tick++;
        try {
            List<Delayed> due = new ArrayList<>();
            for (Iterator<Delayed> it = delayed.iterator(); it.hasNext(); ) {
                Delayed task = it.next();
                if (task.tick() <= tick) {
                    due.add(task);
                    it.remove();
                }
            }
            for (Delayed task : due) {
                task.task().run();
                if (isDone()) {
                    return;
                }
            }
            for (Runnable task : List.copyOf(eachTick)) {
                task.run();
                if (isDone()) {
                    return;
                }
            }
        } catch (Throwable t) {
            setFailure(t);
            return;
        }
        for (Runnable condition : List.copyOf(successConditions)) {
            try {
                condition.run();
                succeed();
                return;
            } catch (GameTestAssertException e) {
                lastRetryFailure = e;
            } catch (Throwable t) {
                setFailure(t);
                return;
            }
        }
    }

    /** The time limit is reached: fails with the last failed success condition, or a timeout. */
    public void timeOut() {
        if (!isDone()) {
            setFailure(lastRetryFailure != null ? lastRetryFailure
                    : new GameTestAssertException("Timed out after " + tick + " ticks"));
        }
    }

    public void setFailure(Throwable failure) {
        if (!succeeded && this.failure == null) {
            this.failure = failure;
        }
    }

    public boolean isDone() {
        return succeeded || failure != null;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public Throwable getFailure() {
        return failure;
    }
}

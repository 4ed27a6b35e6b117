// Stand-in for Minecraft's net.minecraft.world.level.Level (host API), written from the mod's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * A dimension's world: block states and block entities by position, block-entity tickers,
 * scheduled block and fluid ticks, random ticks, entities, game time and random. Server and client levels
 * extend it; the launcher advances it through {@link #tick()}.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private static final int MAX_UPDATE_DEPTH = 512;
    /** Random ticks per 16x16x16 section each tick: the host's default randomTickSpeed. */
    private static final int RANDOM_TICKS_PER_SECTION = 3;

    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final RegistryAccess registryAccess;
    private final boolean isClientSide;
    private final int minY;
    private final int height;
    private long gameTime;
    /** The state of every position nothing was set at (air until the launcher gives terrain). */
    private Function<BlockPos, BlockState> terrain = pos -> Blocks.AIR.defaultBlockState();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** The lowest corner of each section a block was set in; the terrain's blocks never tick randomly. */
    private final Set<BlockPos> sections = new LinkedHashSet<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, TickingBlockEntity<?>> tickers = new LinkedHashMap<>();
    private final Set<Entity> entities = new LinkedHashSet<>();
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>(
            (a, b) -> a.triggerTick != b.triggerTick ? Long.compare(a.triggerTick, b.triggerTick) : Long.compare(a.order, b.order));
    private final Set<ScheduledTick.Key> scheduledKeys = new HashSet<>();
    private long tickOrder;
    private final ChunkSource chunkSource = new ChunkSource();

    protected Level(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, RegistryAccess registryAccess,
            boolean isClientSide, long seed, int minY, int height) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
        this.minY = minY;
        this.height = height;
    }

    // ---- identity -------------------------------------------------------------------------

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionType;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public @Nullable MinecraftServer getServer() {
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    /** Every position is present: the level is kept whole in memory. */
    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY());
    }

    /** The environment attributes of this level: its dimension type's values, the default elsewhere (the same at every position). */
    public EnvironmentAttributeReader environmentAttributes() {
        return new EnvironmentAttributeReader() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
                return (T) dimensionType.value().attributes().getOrDefault(attribute, attribute.defaultValue());
            }
        };
    }

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    /** Gives the states of the positions nothing was set at (e.g. a floor); air by default. */
    public void setTerrain(Function<BlockPos, BlockState> terrain) {
        this.terrain = terrain;
    }

    // ---- blocks ---------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = blocks.get(pos);
        return state != null ? state : terrain.apply(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    /**
     * Sets the state: the replaced block's block entity gets its removal side effects and is
     * dropped, the old block affects its neighbours after removal, a new block entity is created
     * for an entity block, the new state's onPlace runs, then clients and neighbours are told
     * according to the flags.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        boolean blockChanged = !old.is(state.getBlock());
        boolean movedByPiston = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        BlockEntity oldEntity = blockEntities.get(pos);
        if (oldEntity != null && (blockChanged || !state.hasBlockEntity())) {
            if (!isClientSide && (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0) {
                oldEntity.preRemoveSideEffects(pos, old);
            }
            removeBlockEntity(pos);
        }
        blocks.put(pos, state);
        sections.add(new BlockPos(pos.getX() & ~15, pos.getY() & ~15, pos.getZ() & ~15));
        if (blockChanged && this instanceof ServerLevel serverLevel && ((flags & Block.UPDATE_NEIGHBORS) != 0 || movedByPiston)) {
            old.affectNeighborsAfterRemoval(serverLevel, pos, movedByPiston);
        }
        if (state.hasBlockEntity()) {
            BlockEntity entity = blockEntities.get(pos);
            if (entity != null && !entity.getType().isValid(state)) {
                removeBlockEntity(pos);
                entity = null;
            }
            if (entity == null) {
                entity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                // A block entity type works only at the blocks it lists (mods add theirs to vanilla types).
                if (entity != null && entity.getType().isValid(state)) {
                    setBlockEntity(entity);
                }
            } else {
                entity.setBlockState(state);
                updateTicker(entity);
            }
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, movedByPiston);
        }
        if (getBlockState(pos) != state) {
            return true;
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    /** Asks each neighbour to adapt its state to the changed block beside it. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), pos, state, random);
            if (updated != neighbor) {
                if (updated.isAir()) {
                    destroyBlock(neighborPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
                } else {
                    setBlock(neighborPos, updated, flags, recursionLeft);
                }
            }
        }
    }

    /** Tells the six neighbours that the block at pos changed. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            getBlockState(neighborPos).handleNeighborChanged(this, neighborPos, block, pos, false);
        }
    }

    /** Sends a block change to the clients; the server level sends it to its players' clients at the end of its tick. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Breaks the block, dropping its loot when asked; the fluid it held stays. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    // ---- redstone -------------------------------------------------------------------------

    /** The power the block at pos sends out towards the given side. */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) {
                return true;
            }
        }
        return false;
    }

    // ---- block entities -------------------------------------------------------------------

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Attaches the block entity at its position (replacing any other) and starts its ticker. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        updateTicker(blockEntity);
    }

    /** The block entities of this level (a client level's are its own copies, ticked by client tickers). */
    public List<BlockEntity> getBlockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        tickers.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void updateTicker(T blockEntity) {
        BlockEntityTicker<T> ticker = (BlockEntityTicker<T>) blockEntity.getBlockState()
                .getTicker(this, blockEntity.getType());
        if (ticker == null) {
            tickers.remove(blockEntity.getBlockPos());
        } else {
            tickers.put(blockEntity.getBlockPos(), new TickingBlockEntity<>(blockEntity, ticker));
        }
    }

    /** Runs every block entity's ticker once. */
    public void tickBlockEntities() {
        for (TickingBlockEntity<?> ticking : List.copyOf(tickers.values())) {
            ticking.tick(this);
        }
    }

    private record TickingBlockEntity<T extends BlockEntity>(T blockEntity, BlockEntityTicker<T> ticker) {
        void tick(Level level) {
            BlockPos pos = blockEntity.getBlockPos();
            if (blockEntity.isRemoved() || level.blockEntities.get(pos) != blockEntity) {
                return;
            }
            BlockState state = level.getBlockState(pos);
            if (blockEntity.getType().isValid(state)) {
                ticker.tick(level, pos, state, blockEntity);
            }
        }
    }

    // ---- capabilities ---------------------------------------------------------------------

    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Lookups are answered fresh each time, so there is no cached answer to drop. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    // ---- scheduled ticks ------------------------------------------------------------------

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        schedule(pos, block, delay);
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        schedule(pos, fluid, delay);
    }

    /** A tick already waiting for the same position and block or fluid is kept, as the host does. */
    private void schedule(BlockPos pos, Object type, int delay) {
        if (isClientSide) {
            return;
        }
        ScheduledTick tick = new ScheduledTick(pos.immutable(), type, gameTime + delay, tickOrder++);
        if (scheduledKeys.add(tick.key())) {
            scheduledTicks.add(tick);
        }
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().triggerTick <= gameTime) {
            ScheduledTick tick = scheduledTicks.poll();
            scheduledKeys.remove(tick.key());
            due.add(tick);
        }
        if (!(this instanceof ServerLevel serverLevel)) {
            return;
        }
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos);
            if (tick.type instanceof Block block) {
                if (state.is(block)) {
                    state.tick(serverLevel, tick.pos, random);
                }
            } else {
                FluidState fluid = state.getFluidState();
                if (fluid.is((Fluid) tick.type)) {
                    fluid.tick(serverLevel, tick.pos, state);
                }
            }
        }
    }

    private record ScheduledTick(BlockPos pos, Object type, long triggerTick, long order) {
        Key key() {
            return new Key(pos, type);
        }

        record Key(BlockPos pos, Object type) {
        }
    }

    // ---- entities -------------------------------------------------------------------------

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Ticks every entity once (each followed by EntityTickEvent.Post) and forgets the removed ones. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- ticking --------------------------------------------------------------------------

    /** One game tick: game time advances, due scheduled ticks and (on a server) random ticks run, then entities and block entities. */
    public void tick() {
        gameTime++;
        runScheduledTicks();
        if (this instanceof ServerLevel serverLevel) {
            randomTicks(serverLevel);
        }
        tickEntities();
        tickBlockEntities();
    }

    /** Picks random positions in each section blocks were set in; a randomly ticking state there gets its random tick. */
    private void randomTicks(ServerLevel level) {
        for (BlockPos corner : List.copyOf(sections)) {
            for (int i = 0; i < RANDOM_TICKS_PER_SECTION; i++) {
                BlockPos pos = corner.offset(random.nextInt(16), random.nextInt(16), random.nextInt(16));
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) {
                    state.randomTick(level, pos, random);
                }
            }
        }
    }

    // ---- effects (nothing to do without a renderer or sound engine) -----------------------

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }
}

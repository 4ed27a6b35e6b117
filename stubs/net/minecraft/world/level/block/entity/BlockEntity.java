// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (host API), written from the mod's callers.
package net.minecraft.world.level.block.entity;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

/**
 * Data and logic kept at one block position. Persistence: saveAdditional/loadAdditional write
 * and read the subclass's entries, next to the "components" entry holding the components the
 * block entity keeps from the item it was placed from.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** The level keeps every block entity in memory, so there is nothing to mark for saving. */
    public void setChanged() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
        invalidateCapabilities();
    }

    public void clearRemoved() {
        remove = false;
    }

    /** NeoForge: called when the chunk holding the block entity unloads. */
    public void onChunkUnloaded() {
    }

    public void invalidateCapabilities() {
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
    }

    /** Called by the level before a replaced block's entity goes; containers drop their contents. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && this instanceof Container container) {
            Containers.dropContents(level, pos, container);
        }
    }

    // ---- persistence ----------------------------------------------------------------------

    protected void saveAdditional(ValueOutput output) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    public final void loadWithComponents(ValueInput input) {
        components = input.read("components", DataComponentMap.CODEC).orElse(DataComponentMap.EMPTY);
        loadAdditional(input);
    }

    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
        if (!components.isEmpty()) {
            output.store("components", DataComponentMap.CODEC, components);
        }
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveWithoutMetadata(output);
        return output.buildResult();
    }

    /** The data sent to a client when it first sees the block entity. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** NeoForge: applies the data of getUpdateTag on the client. */
    public void handleUpdateTag(ValueInput input) {
        loadWithComponents(input);
    }

    /** NeoForge: applies the data of an update packet on the client. */
    public void onDataPacket(Connection connection, ValueInput input) {
        loadWithComponents(input);
    }

    // ---- data components ------------------------------------------------------------------

    protected void applyImplicitComponents(DataComponentGetter input) {
    }

    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    /** Entries that travel as item components and so leave the item's saved block data. */
    public void removeComponentsFromTag(ValueOutput output) {
    }

    /**
     * Takes the item's components: the block entity reads the ones it knows (implicit), and keeps
     * the rest of the item's own components for the item it drops later.
     */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        DataComponentMap all = stack.getComponents();
        Set<DataComponentType<?>> read = new HashSet<>();
        applyImplicitComponents(new DataComponentGetter() {
            @Override
            public <T> @Nullable T get(DataComponentType<? extends T> componentType) {
                read.add(componentType);
                return all.get(componentType);
            }
        });
        DataComponentMap.Builder kept = DataComponentMap.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : stack.getComponentsPatch().entrySet()) {
            if (!read.contains(entry.getKey()) && entry.getValue().isPresent()) {
                keep(kept, entry.getKey(), entry.getValue().get());
            }
        }
        components = kept.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void keep(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    /** The components an item of this block entity carries: the kept ones plus the implicit ones. */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        builder.addAll(components);
        collectImplicitComponents(builder);
        return builder.build();
    }
}

/*
 * Base block entity that lets subclasses save and load through a plain CompoundTag. saveAdditional
 * collects saveTag's output into a tag and stores each entry in the ValueOutput. Loading and both
 * client sync paths gather every input entry back into one tag and pass it to loadTag or
 * readUpdateTag. Removal and chunk unload both call Ae2Compat.release.
 */
package prisaro.content;

import prisaro.compat.Ae2Compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Block entity persisting its data as a plain {@link CompoundTag}, bridged to and from the
 * {@link ValueOutput}/{@link ValueInput} entries.
 */
public abstract class TagBlockEntity extends BlockEntity {
    protected TagBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Subclasses put their fields into the given empty tag; by default nothing is added to the
     * base data.
     */
    protected void saveTag(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /**
     * The tag holds every key of the input, not only the ones saveTag wrote.
     */
    protected void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** Applies a client sync; defaults to loading the full tag */
    protected void readUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadTag(tag, registries);
    }

    @Override
    protected final void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag tag = new CompoundTag();
        saveTag(tag, registries());
        write(output, tag);
    }

    @Override
    protected final void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Uses the lookup that comes with the input rather than registries().
        loadTag(read(input), input.lookup());
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Both ways of leaving the loaded world call Ae2Compat.release after the base handling.
        Ae2Compat.release(this);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        Ae2Compat.release(this);
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        // The chunk-load sync and the update packet below both end in readUpdateTag.
        readUpdateTag(read(input), input.lookup());
    }

    @Override
    public void onDataPacket(Connection connection, ValueInput input) {
        readUpdateTag(read(input), input.lookup());
    }

    /**
     * Prefers the level's registry access; without a level it takes the current server's, which
     * needs a running server.
     */
    protected HolderLookup.Provider registries() {
        if (level != null) {
            return level.registryAccess();
        }
        return ServerLifecycleHooks.getCurrentServer().registryAccess();
    }

    /** Collects every entry of the input into a compound tag */
    public static CompoundTag read(ValueInput input) {
        CompoundTag tag = new CompoundTag();
        // Each key is read as raw NBT, and a key whose value fails to decode is left out.
        for (String key : input.keySet()) {
            input.read(key, ExtraCodecs.NBT).ifPresent(value -> tag.put(key, value));
        }
        return tag;
    }

    public static void write(ValueOutput output, CompoundTag tag) {
        for (String key : tag.keySet()) {
            // Each top-level entry is copied unchanged, and nested tags are stored as whole
            // values.
            output.store(key, ExtraCodecs.NBT, tag.get(key));
        }
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapability (host API), written from the mod's callers.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A capability of blocks. The providers registered through {@link RegisterCapabilitiesEvent} are
 * kept here, per block-entity type, and asked in registration order.
 */
public final class BlockCapability<T, C> {
    private final Identifier name;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> byBlockEntity = new HashMap<>();

    private BlockCapability(Identifier name) {
        this.name = name;
    }

    /** A capability whose context is the queried side (null when no side is named). */
    public static <T> BlockCapability<T, @Nullable Direction> createSided(Identifier name, Class<T> typeClass) {
        return new BlockCapability<>(name);
    }

    @SuppressWarnings("unchecked")
    void register(BlockEntityType<?> type, ICapabilityProvider<?, C, T> provider) {
        byBlockEntity.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /**
     * Looks the capability up at a position: the first non-null answer of the providers of the
     * block entity's type. The block entity is read from the level when not given.
     */
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity,
            C context) {
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
            if (blockEntity == null) {
                return null;
            }
        }
        List<ICapabilityProvider<BlockEntity, C, T>> providers = byBlockEntity.get(blockEntity.getType());
        if (providers != null) {
            for (ICapabilityProvider<BlockEntity, C, T> provider : providers) {
                T result = provider.getCapability(blockEntity, context);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}

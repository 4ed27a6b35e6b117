/*
 * Holds static callbacks, taking a block entity, a position list or an assembly payload, that code
 * can call unconditionally. Each starts as an empty lambda, so a call made before a real handler
 * is assigned does nothing.
 */
package prisaro.machine;

import prisaro.network.MinerAssemblyPayload;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Client-side callbacks; each one defaults to a no-op.
 */
public final class ClientHooks {
    public static Consumer<BlockEntity> machineSound = blockEntity -> {};
    public static Consumer<BlockEntity> machineSeen = blockEntity -> {};
    public static Consumer<BlockEntity> minerTick = blockEntity -> {};
    public static Consumer<List<BlockPos>> formationEffect = positions -> {};
    public static Consumer<MinerAssemblyPayload> assemblyHighlight = payload -> {};
    public static Runnable openGuide = () -> {};

    private ClientHooks() {
    }
}

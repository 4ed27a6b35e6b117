package prisaro.registry;

import prisaro.tank.TankCode;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class DfmDataComponents {
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "prisaro");

    /**
     * CODEC keeps the tank code in saved stacks and STREAM_CODEC sends it to clients. Changing the
     * "tank_code" id drops it from existing stacks.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TankCode>> TANK_CODE =
            COMPONENTS.registerComponentType("tank_code", builder -> builder
                    .persistent(TankCode.CODEC)
                    .networkSynchronized(TankCode.STREAM_CODEC));

    private DfmDataComponents() {
    }
}

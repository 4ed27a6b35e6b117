package prisaro.registry;

import com.mojang.serialization.Codec;

import prisaro.tank.TankCode;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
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

    /** The fluid a creative tank (block or item) repeats. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> CREATIVE_TANK_FLUID =
            fluid("creative_tank_fluid");

    /**
     * Chamber contents kept on a tank item whose channel is locked; the placed tank takes them
     * back as its own local chambers.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> TANK_LOCAL_A =
            fluid("tank_local_a");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> TANK_LOCAL_B =
            fluid("tank_local_b");

    /**
     * The shared channel's chambers mirrored onto a tank item, so the client can show them
     * without asking the server.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> TANK_DISPLAY_A =
            fluid("tank_display_a");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> TANK_DISPLAY_B =
            fluid("tank_display_b");

    /** Set (true) while the tank is locked to its own local chambers instead of its channel. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> TANK_CHANNEL_LOCKED =
            flag("tank_channel_locked");

    /** Set (true) while the tank item picks up and places fluid like a bucket. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> TANK_BUCKET_MODE =
            flag("tank_bucket_mode");

    private static DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> fluid(String name) {
        return COMPONENTS.registerComponentType(name, builder -> builder
                .persistent(SimpleFluidContent.CODEC)
                .networkSynchronized(SimpleFluidContent.STREAM_CODEC));
    }

    private static DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> flag(String name) {
        return COMPONENTS.registerComponentType(name, builder -> builder
                .persistent(Codec.BOOL)
                .networkSynchronized(ByteBufCodecs.BOOL));
    }

    private DfmDataComponents() {
    }
}

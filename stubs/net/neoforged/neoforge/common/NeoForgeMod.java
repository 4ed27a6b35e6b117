// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForgeMod (host API), written from the other stand-ins' callers.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The fluid types of the vanilla fluids, registered in the fluid type registry. */
public final class NeoForgeMod {
    public static final Holder<FluidType> EMPTY_TYPE = register("empty", new FluidType(FluidType.Properties.create()
            .descriptionId("block.minecraft.air")
            .canSwim(false)
            .canPushEntity(false)));

    public static final Holder<FluidType> WATER_TYPE = register("water", new FluidType(FluidType.Properties.create()
            .descriptionId("block.minecraft.water")
            .canConvertToSource(true)
            .canDrown(true)
            .canExtinguish(true)
            .canHydrate(true)
            .isWaterLike(true)
            .supportsBoating(true)
            .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
            .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)
            .sound(SoundActions.FLUID_VAPORIZE, SoundEvents.FIRE_EXTINGUISH)) {
        @Override
        public boolean canConvertToSource(FluidState state, LevelReader reader, BlockPos pos) {
            return reader instanceof ServerLevel level ? level.getGameRules().get(GameRules.WATER_SOURCE_CONVERSION)
                    : super.canConvertToSource(state, reader, pos);
        }

        @Override
        public boolean isVaporizedOnPlacement(Level level, BlockPos pos, FluidStack stack) {
            return level.environmentAttributes().getValue(EnvironmentAttributes.WATER_EVAPORATES, pos);
        }
    });

    /**
     * Only light level and swimming are set here; NeoForge's lava type also sets lava bucket
     * sounds, temperature, density and viscosity.
     */
    public static final Holder<FluidType> LAVA_TYPE = register("lava", new FluidType(FluidType.Properties.create()
            .descriptionId("block.minecraft.lava")
            .lightLevel(15)
            .canSwim(false)));

    private NeoForgeMod() {
    }

    /**
     * Registers at class load, unlike NeoForge, which registers these types through a deferred
     * register.
     */
    private static Holder<FluidType> register(String name, FluidType type) {
        return Registry.registerForHolder(NeoForgeRegistries.FLUID_TYPES, Identifier.withDefaultNamespace(name), type);
    }
}

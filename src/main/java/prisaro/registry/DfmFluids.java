/*
 * Registers two fluids, each with its own fluid type, in two deferred registers: one for fluid
 * types and one for fluids. Liquid experience is a single inert fluid meant only for moving
 * through containers. Corrupted water is a water-like fluid with a source form and a flowing form
 * that share one set of properties. Each entry refers to the others through holders rather than
 * values, so the references only resolve when the registries call the suppliers.
 */
package prisaro.registry;

import prisaro.content.CorruptedWaterFluid;
import prisaro.content.TransportOnlyFluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class DfmFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "prisaro");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "prisaro");

    // ---- Liquid Experience ----------------------------------------------------------------

    public static final DeferredHolder<FluidType, FluidType> LIQUID_EXPERIENCE_TYPE = FLUID_TYPES.register(
            "liquid_experience",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.prisaro.liquid_experience")
                    .lightLevel(6)
                    .canConvertToSource(false)
                    .canSwim(false)
                    .canDrown(false)
                    .canPushEntity(false)
                    .supportsBoating(false)
                    .canHydrate(false)
                    .canExtinguish(false)));

    /**
     * The type above turns off swimming, drowning, pushing, boating, hydration and extinguishing,
     * and gives light level 6. This register gives the fluid no flowing form, bucket or block.
     */
    public static final DeferredHolder<Fluid, TransportOnlyFluid> LIQUID_EXPERIENCE =
            FLUIDS.register("liquid_experience", () -> new TransportOnlyFluid(LIQUID_EXPERIENCE_TYPE));

    // ---- Corrupted Water -------------------------------------------------------------------

    public static final DeferredHolder<FluidType, FluidType> CORRUPTED_WATER_TYPE = FLUID_TYPES.register(
            "corrupted_water",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.prisaro.corrupted_water")
                    .canConvertToSource(true)
                    .fallDistanceModifier(0)
                    .canExtinguish(true)
                    .canDrown(true)
                    .isWaterLike(true)
                    .canSwim(true)
                    .supportsBoating(true)
                    .canHydrate(false)
                    .motionScale(0.014)
                    .pathType(PathType.WATER)
                    .adjacentPathType(PathType.WATER_BORDER)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)
                    .sound(SoundActions.FLUID_VAPORIZE, SoundEvents.FIRE_EXTINGUISH)) {
                // The water-like flags, motion scale 0.014 and a fall distance modifier of 0 make
                // entities move in it as in water, and entering it clears their fall distance.
                @Override
                public boolean canConvertToSource(FluidState state, LevelReader reader, BlockPos pos) {
                    // On the server, follow the water source conversion game rule.
                    if (reader instanceof ServerLevel level) {
                        return level.getGameRules().get(GameRules.WATER_SOURCE_CONVERSION);
                    }
                    // Readers that are not a ServerLevel fall back to the canConvertToSource(true)
                    // property set above.
                    return super.canConvertToSource(state, reader, pos);
                }

                @Override
                public boolean isVaporizedOnPlacement(Level level, BlockPos pos, FluidStack stack) {
                    // Placement vaporizes the fluid wherever the WATER_EVAPORATES environment
                    // attribute is true at pos. In that case the FLUID_VAPORIZE sound set above is
                    // used.
                    return level.environmentAttributes().getValue(EnvironmentAttributes.WATER_EVAPORATES, pos);
                }

                @Override
                public boolean canDrownIn(LivingEntity entity) {
                    // Entities that breathe underwater never drown in it, while all others can,
                    // consistent with canDrown(true).
                    return !entity.canBreatheUnderwater();
                }
            });

    /**
     * Each form builds a fresh Properties object. The holder for FLOWING_CORRUPTED_WATER can be
     * passed even though it is declared later, because the supplier only runs during registration.
     */
    public static final DeferredHolder<Fluid, FlowingFluid> CORRUPTED_WATER = FLUIDS.register(
            "corrupted_water", () -> new CorruptedWaterFluid.Source(corruptedWaterProperties()));

    public static final DeferredHolder<Fluid, FlowingFluid> FLOWING_CORRUPTED_WATER = FLUIDS.register(
            "flowing_corrupted_water", () -> new CorruptedWaterFluid.Flowing(corruptedWaterProperties()));

    /**
     * Creates the same property set for both forms, so the source and flowing fluids always agree
     * on bucket, block and flow behaviour.
     */
    private static BaseFlowingFluid.Properties corruptedWaterProperties() {
        // The level drops by one for each block of flow, flow updates every 5 ticks, and the fluid
        // searches up to 4 blocks for a downhill path. An explosion resistance of 100 stops
        // explosions from clearing it easily.
        return new BaseFlowingFluid.Properties(CORRUPTED_WATER_TYPE, CORRUPTED_WATER, FLOWING_CORRUPTED_WATER)
                .bucket(DfmItems.CORRUPTED_WATER_BUCKET)
                .block(DfmBlocks.CORRUPTED_WATER)
                .slopeFindDistance(4)
                .levelDecreasePerBlock(1)
                .tickRate(5)
                .explosionResistance(100f);
    }

    /**
     * The class only holds static registrations and is never instantiated.
     */
    private DfmFluids() {
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidType (host API), written from the mod's callers.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.SoundAction;

import org.jspecify.annotations.Nullable;

/**
 * The behaviour shared by the fluids of one kind (source and flowing), set up from {@link Properties}.
 * Properties that only steer entity physics and path finding are taken by the builder and dropped.
 */
public class FluidType {
    private final String descriptionId;
    private final int lightLevel;
    private final boolean canConvertToSource;
    private final boolean canDrown;
    private final boolean canHydrate;
    private final boolean isWaterLike;
    private final Map<SoundAction, SoundEvent> sounds;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.lightLevel = properties.lightLevel;
        this.canConvertToSource = properties.canConvertToSource;
        this.canDrown = properties.canDrown;
        this.canHydrate = properties.canHydrate;
        this.isWaterLike = properties.isWaterLike;
        this.sounds = Map.copyOf(properties.sounds);
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public int getLightLevel(FluidStack stack) {
        return getLightLevel();
    }

    /** Whether two sources next to each other make a new source at this position. */
    public boolean canConvertToSource(FluidState state, LevelReader reader, BlockPos pos) {
        return canConvertToSource;
    }

    public boolean canDrownIn(LivingEntity entity) {
        return canDrown;
    }

    /** Whether placing the fluid here boils it away instead. */
    public boolean isVaporizedOnPlacement(Level level, BlockPos pos, FluidStack stack) {
        return false;
    }

    public boolean canHydrate() {
        return canHydrate;
    }

    /** Entities in a water-like fluid count as in water (swimming, splashing). */
    public boolean isWaterLike() {
        return isWaterLike;
    }

    public @Nullable SoundEvent getSound(SoundAction action) {
        return sounds.get(action);
    }

    @Override
    public String toString() {
        return "FluidType[" + descriptionId + "]";
    }

    public static final class Properties {
        /**
         * With no descriptionId set, getDescription here translates the empty key. NeoForge's
         * FluidType instead derives the key from the type's registry name, as
         * fluid_type.namespace.path.
         */
        private String descriptionId = "";
        private int lightLevel;
        private boolean canConvertToSource;
        private boolean canDrown;
        private boolean canHydrate;
        private boolean isWaterLike;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties canConvertToSource(boolean canConvertToSource) {
            this.canConvertToSource = canConvertToSource;
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            this.canDrown = canDrown;
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            return this;
        }

        public Properties canPushEntity(boolean canPushEntity) {
            return this;
        }

        public Properties supportsBoating(boolean supportsBoating) {
            return this;
        }

        public Properties canHydrate(boolean canHydrate) {
            this.canHydrate = canHydrate;
            return this;
        }

        /**
         * This setting is dropped like the physics settings. In NeoForge the flag decides whether
         * an entity in the fluid has its fire put out, and this stub keeps no such flag.
         */
        public Properties canExtinguish(boolean canExtinguish) {
            return this;
        }

        public Properties isWaterLike(boolean isWaterLike) {
            this.isWaterLike = isWaterLike;
            return this;
        }

        public Properties fallDistanceModifier(float fallDistanceModifier) {
            return this;
        }

        public Properties motionScale(double motionScale) {
            return this;
        }

        public Properties pathType(@Nullable PathType pathType) {
            return this;
        }

        public Properties adjacentPathType(@Nullable PathType adjacentPathType) {
            return this;
        }

        public Properties sound(SoundAction action, SoundEvent sound) {
            sounds.put(action, sound);
            return this;
        }
    }
}

// Stand-in for Minecraft's net.minecraft.tags.FluidTags (host API), written from the mod's callers.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

/** Fluid tags; create names one by id. */
public final class FluidTags {
    public static final TagKey<Fluid> WATER = create(Identifier.withDefaultNamespace("water"));

    private FluidTags() {
    }

    public static TagKey<Fluid> create(Identifier name) {
        return TagKey.create(Registries.FLUID, name);
    }
}

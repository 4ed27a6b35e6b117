// Stand-in for NeoForge's net.neoforged.neoforge.common.Tags (host API), written from the mod's callers.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

/** The common ("c") tags the mod names. */
public final class Tags {
    private Tags() {
    }

    public static final class Fluids {
        public static final TagKey<Fluid> HIDDEN_FROM_RECIPE_VIEWERS =
                TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("c", "hidden_from_recipe_viewers"));

        private Fluids() {
        }
    }
}

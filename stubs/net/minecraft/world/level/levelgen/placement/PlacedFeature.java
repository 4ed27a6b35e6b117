// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.Feature;

/** A feature with the modifiers that place it (registered under Registries.PLACED_FEATURE). */
public record PlacedFeature(Holder<Feature<?>> feature, List<PlacementModifier> placement) {
}

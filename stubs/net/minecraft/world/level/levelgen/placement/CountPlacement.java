// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.CountPlacement (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;

/** How many placements per chunk. */
public final class CountPlacement extends PlacementModifier {
    static final MapCodec<CountPlacement> CODEC = IntProviders.CODEC.fieldOf("count")
            .xmap(CountPlacement::new, placement -> placement.count);

    private final IntProvider count;

    public CountPlacement(IntProvider count) {
        this.count = count;
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("count");
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.RarityFilter (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;

/** Lets one in {@code chance} placements through. */
public final class RarityFilter extends PlacementModifier {
    static final MapCodec<RarityFilter> CODEC = Codec.intRange(1, Integer.MAX_VALUE).fieldOf("chance")
            .xmap(RarityFilter::new, filter -> filter.chance);

    private final int chance;

    public RarityFilter(int chance) {
        this.chance = chance;
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("rarity_filter");
    }
}

package prisaro.miner.profile;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Content-driven profile shaping for one dimension.
 *
 * <p> The curve sets how much Empty weight the profile receives for its
 * number of resource families.
 */
public record ProfileDimensionRule(
        ResourceKey<Level> dimension,
        /** The base Empty share, {@code 0..0.9999}. */
        double emptyShare,
        /** Family count passed to the curve. */
        int minFamilies,
        /** Mass scaling along added families - see {@link VoidCurve}. */
        VoidCurve curve
) {
    /**
     * Family count used when a rule omits min_families.
     */
    public static final int DEFAULT_MIN_FAMILIES = 5;

    /**
     * Curves are stored by name. byName's IllegalArgumentException becomes a decode error, so an
     * unknown name fails parsing instead of throwing.
     */
    private static final Codec<VoidCurve> CURVE_CODEC = Codec.STRING.comapFlatMap(
            name -> {
                try {
                    return DataResult.success(VoidCurve.byName(name));
                } catch (final IllegalArgumentException e) {
                    return DataResult.error(e::getMessage);
                }
            },
            VoidCurve::serializedName
    );

    /**
     * empty_share must lie in 0..0.9999, and min_families in 1..1000 (default 5). A missing curve
     * defaults to GEOMETRIC.
     */
    public static final Codec<ProfileDimensionRule> CODEC = RecordCodecBuilder.create(i -> i
            .group(
                    ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(ProfileDimensionRule::dimension),
                    Codec.doubleRange(0D, 0.9999D).fieldOf("empty_share").forGetter(ProfileDimensionRule::emptyShare),
                    Codec.intRange(1, 1000).optionalFieldOf("min_families", DEFAULT_MIN_FAMILIES).forGetter(ProfileDimensionRule::minFamilies),
                    CURVE_CODEC.optionalFieldOf("curve", VoidCurve.GEOMETRIC).forGetter(ProfileDimensionRule::curve)
            )
            .apply(i, ProfileDimensionRule::new));

    /** @return The Empty Mass fraction this rule yields for a profile's family count. */
    public double voidShare(final int families) {
        // Passes the actual family count; the curve combines it with emptyShare and minFamilies.
        return this.curve.voidShare(this.emptyShare, this.minFamilies, families);
    }
}

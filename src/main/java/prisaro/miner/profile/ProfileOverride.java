package prisaro.miner.profile;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Per-resource and per-dimension override of a dimension profile (see {@code ResourceProfiles}).
 *
 * @param resource      item identifier
 * @param dimension     optional dimension scope ({@code minecraft:overworld}); absent = global
 * @param family        optional family key (e.g. {@code minecraft:diamond})
 * @param weight        fixed weight in {@code [0,1]}
 * @param enabled       {@code false} excludes the resource
 * @param crusherOutput optional crusher product for the resource
 */
public record ProfileOverride(
        Identifier resource,
        Optional<ResourceKey<Level>> dimension,
        Optional<Identifier> family,
        Optional<Double> weight,
        boolean enabled,
        Optional<Identifier> crusherOutput
) {

    /**
     * A missing "enabled" decodes as true, and a weight outside 0..1 fails decoding. Only
     * "resource" is required.
     */
    public static final Codec<ProfileOverride> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("resource").forGetter(ProfileOverride::resource),
            ResourceKey.codec(Registries.DIMENSION).optionalFieldOf("dimension").forGetter(ProfileOverride::dimension),
            Identifier.CODEC.optionalFieldOf("family").forGetter(ProfileOverride::family),
            Codec.doubleRange(0.0D, 1.0D).optionalFieldOf("weight").forGetter(ProfileOverride::weight),
            Codec.BOOL.optionalFieldOf("enabled", true).forGetter(ProfileOverride::enabled),
            Identifier.CODEC.optionalFieldOf("crusher_output").forGetter(ProfileOverride::crusherOutput)
    ).apply(instance, ProfileOverride::new));

    public boolean appliesTo(ResourceKey<Level> level) {
        // An override with no dimension applies to every level. A scoped one matches only that
        // exact dimension key.
        return this.dimension.isEmpty() || this.dimension.get().equals(level);
    }
}

// Stand-in for Minecraft's net.minecraft.advancements.Advancement (host API), written from the mod's callers.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

/**
 * An advancement: its parent, criteria, the requirements over them (all criteria when not given)
 * and the rewards. The "display" part is only shown by a client, so it is not read.
 */
public record Advancement(Optional<Identifier> parent, AdvancementRewards rewards, Map<String, Criterion<?>> criteria,
        AdvancementRequirements requirements) {
    public static final Codec<Advancement> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.optionalFieldOf("parent").forGetter(Advancement::parent),
            AdvancementRewards.CODEC.optionalFieldOf("rewards", AdvancementRewards.EMPTY).forGetter(Advancement::rewards),
            Codec.unboundedMap(Codec.STRING, Criterion.CODEC).fieldOf("criteria").forGetter(Advancement::criteria),
            AdvancementRequirements.CODEC.optionalFieldOf("requirements").forGetter(a -> Optional.of(a.requirements())))
            .apply(i, (parent, rewards, criteria, requirements) -> new Advancement(parent, rewards, criteria,
                    requirements.orElseGet(() -> AdvancementRequirements.allOf(criteria.keySet())))));
}

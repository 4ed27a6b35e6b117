// Stand-in for Minecraft's net.minecraft.advancements.AdvancementRequirements (host API), written from the mod's callers.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Which criteria complete an advancement: every group must have at least one obtained criterion. */
public record AdvancementRequirements(List<List<String>> requirements) {
    public static final Codec<AdvancementRequirements> CODEC =
            Codec.STRING.listOf().listOf().xmap(AdvancementRequirements::new, AdvancementRequirements::requirements);

    public static AdvancementRequirements allOf(Collection<String> criteria) {
        return new AdvancementRequirements(criteria.stream().map(List::of).toList());
    }

    public boolean test(Predicate<String> obtained) {
        if (requirements.isEmpty()) return false;
        return requirements.stream().allMatch(group -> group.stream().anyMatch(obtained));
    }
}

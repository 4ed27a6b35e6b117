// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress (host API), written from the mod's callers.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

/** The criteria one player has obtained for one advancement. */
public class AdvancementProgress {
    private final AdvancementRequirements requirements;
    private final Set<String> obtained = new HashSet<>();

    public AdvancementProgress(AdvancementRequirements requirements) {
        this.requirements = requirements;
    }

    public boolean isDone() {
        return requirements.test(obtained::contains);
    }

    public boolean isObtained(String criterion) {
        return obtained.contains(criterion);
    }

    /** True when the criterion belongs to the advancement and was not obtained before. */
    public boolean grantProgress(String criterion) {
        boolean known = requirements.requirements().stream().anyMatch(group -> group.contains(criterion));
        return known && obtained.add(criterion);
    }
}

// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent (host API), written from the mod's callers.
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.Identifier;

/** A sound by id; variable-range sounds are heard farther the louder they play. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }
}

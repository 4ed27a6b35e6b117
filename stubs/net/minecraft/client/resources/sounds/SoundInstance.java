// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance (client sound), written from the mod's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** The sound event's id. */
    Identifier getLocation();

    float getVolume();

    double getX();

    double getY();

    double getZ();

    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }
}

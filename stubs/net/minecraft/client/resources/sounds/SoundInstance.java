// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance (client sound), written from the mod's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }
}

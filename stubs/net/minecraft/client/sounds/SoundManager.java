// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (client sound; plays nothing), written from the mod's callers.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Keeps the sounds started; tickable ones are ticked each client tick until they stop. Nothing is heard. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    /** The sounds playing now. */
    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing);
    }

    /** One client tick: ticks the tickable sounds and drops the stopped ones and the one-shot ones. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) tickable.tick();
        }
        playing.removeIf(sound -> !(sound instanceof TickableSoundInstance tickable) || tickable.isStopped());
    }
}

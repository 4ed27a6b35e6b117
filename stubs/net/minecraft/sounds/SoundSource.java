// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (host API), written from the mod's callers.
package net.minecraft.sounds;

/** The volume category of a sound. */
public enum SoundSource {
    MASTER,
    BLOCKS
}

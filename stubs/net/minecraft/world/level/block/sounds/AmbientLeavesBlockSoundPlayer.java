// Stand-in for Minecraft's net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer (host API), written from the mod's callers.
package net.minecraft.world.level.block.sounds;

/** The ambient sound leaves play; sounds are not played by the stand-in host. */
public final class AmbientLeavesBlockSoundPlayer {
    private static final AmbientLeavesBlockSoundPlayer NONE = new AmbientLeavesBlockSoundPlayer();

    private AmbientLeavesBlockSoundPlayer() {
    }

    public static AmbientLeavesBlockSoundPlayer noAmbientSound() {
        return NONE;
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.UntintedParticleLeavesBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Leaves that drop their own particle at the given chance per animation tick. */
public class UntintedParticleLeavesBlock extends LeavesBlock {
    public UntintedParticleLeavesBlock(float leafParticleChance, ParticleOptions leafParticle,
            AmbientLeavesBlockSoundPlayer ambientSound, BlockBehaviour.Properties properties) {
        super(properties);
    }
}

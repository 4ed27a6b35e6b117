package prisaro.client.sound;

import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * A looping sound tied to one block entity, stopped the moment the supplied condition turns
 * false.
 */
public class MachineLoopSound extends AbstractTickableSoundInstance {
    private final BooleanSupplier active;
    private final DoubleSupplier machineVolume;

    public MachineLoopSound(SoundEvent event, Vec3 position, BooleanSupplier active, DoubleSupplier machineVolume) {
        super(event, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.active = active;
        this.machineVolume = machineVolume;
        this.looping = true;
        this.delay = 0;
        // Set from the supplier at creation so the loop starts at the machine's current volume
        // rather than waiting for the first tick.
        this.volume = (float) machineVolume.getAsDouble();
        this.pitch = 1.0f;
        this.x = position.x;
        this.y = position.y;
        this.z = position.z;
    }

    @Override
    public void tick() {
        // A stopped instance never restarts; MachineSounds builds a fresh loop the next time the
        // machine turns active.
        if (!active.getAsBoolean()) {
            stop();
            return;
        }
        // Read each tick rather than once at creation, so a volume change reaches an
        // already-playing loop.
        volume = (float) machineVolume.getAsDouble();
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }
}

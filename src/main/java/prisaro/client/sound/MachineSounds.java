package prisaro.client.sound;

import prisaro.client.screen.GuiThemes;
import prisaro.content.MachineState;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.registry.DfmSounds;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Machine sounds for the client, driven by the synced state already on the block entity: the
 * crusher's running sound and the electric furnace's running sound while the machine is active.
 */
public final class MachineSounds {
    /** Loops keyed by their block entity: one machine runs at most one sound.
     * Weakly held, so a loop's block entity leaving the world releases it. */
    private static final Map<BlockEntity, MachineLoopSound> PLAYING = new WeakHashMap<>();

    private MachineSounds() {
    }

    /** Keeps the looping sound matching a block entity in sync with its synced state. The
     * crusher plays its own sound; every other machine plays the electric furnace's. */
    public static void update(BlockEntity be) {
        if (be instanceof AbstractMachineBlockEntity machine) {
            SoundEvent sound = machine instanceof MechanicalCrusherBlockEntity
                    ? DfmSounds.CRUSHER_RUNNING.get()
                    : DfmSounds.ELECTRIC_FURNACE_RUNNING.get();
            // isRemoved is part of the condition so a broken machine's loop stops on its next tick
            // without waiting for the map to drop the entry.
            WeakReference<AbstractMachineBlockEntity> ref = new WeakReference<>(machine);
            loop(be, sound, Vec3.atCenterOf(be.getBlockPos()), () -> {
                AbstractMachineBlockEntity m = ref.get();
                return m != null && !m.isRemoved() && m.machineState() == MachineState.ACTIVE;
            });
        }
    }

    /**
     * Starts a looping sound while {@code active} holds for {@code key}, unless one is already
     * playing for that block entity. The loop stops itself once {@code active} turns false.
     */
    public static void loop(BlockEntity key, SoundEvent sound, Vec3 pos,
                            BooleanSupplier active) {
        // An inactive machine starts nothing here; a loop already playing for it stops itself
        // through the same supplier.
        if (!active.getAsBoolean()) {
            return;
        }
        MachineLoopSound playing = PLAYING.get(key);
        // Only a live loop blocks a new one; a stopped entry is overwritten below.
        if (playing != null && !playing.isStopped()) {
            return;
        }
        // The volume setting is divided by 100, so a setting of 50 plays at 0.5 and 100 at full
        // volume.
        BlockPos keyPos = key.getBlockPos();
        MachineLoopSound newLoop = new MachineLoopSound(sound, pos, active,
                () -> GuiThemes.volume(keyPos) / 100.0);
        // Replaces any stopped loop left in the map for this block entity.
        PLAYING.put(key, newLoop);
        Minecraft.getInstance().getSoundManager().play(newLoop);
    }
}

/*
 * Registers the mod's machine sound events in a deferred sound-event register under the "prisaro"
 * namespace. Each holder's dotted key is used both as its registry path and as the location of the
 * SoundEvent, so sound definitions must use the same string.
 */
package prisaro.registry;

import prisaro.PrisaRo;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * SoundEvents das maquinas do mod, criados com SoundEvent.createVariableRangeEvent.
 */
public final class DfmSounds {

    /**
     * It must stay above the holders, since their initializers call register, which uses this
     * field.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "prisaro");

    public static final DeferredHolder<SoundEvent, SoundEvent> ELECTRIC_FURNACE_RUNNING =
            register("machine.electric_furnace.running");
    public static final DeferredHolder<SoundEvent, SoundEvent> MINER_RUNNING =
            register("machine.dimensional_flux_miner.running");
    public static final DeferredHolder<SoundEvent, SoundEvent> MINER_POWER_ON =
            register("machine.dimensional_flux_miner.power_on");
    public static final DeferredHolder<SoundEvent, SoundEvent> CRUSHER_RUNNING =
            register("machine.mechanical_crusher.running");

    private static DeferredHolder<SoundEvent, SoundEvent> register(String key) {
        // A variable-range event has its hearing distance derived from the volume it is played at
        // instead of a fixed range.
        return SOUNDS.register(key,
                () -> SoundEvent.createVariableRangeEvent(PrisaRo.id(key)));
    }

    private DfmSounds() {}
}

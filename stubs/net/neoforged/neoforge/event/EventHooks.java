// Stand-in for NeoForge's net.neoforged.neoforge.event.EventHooks (host API), written from the mod's callers.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;

import org.jspecify.annotations.Nullable;

public final class EventHooks {
    private EventHooks() {
    }

    /**
     * Finishes a mob's spawn-time setup before it joins the level. This host's mobs have no such
     * setup (random equipment, variants and handedness are not simulated), so the group data is
     * handed back as it came.
     */
    public static @Nullable SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
        return spawnData;
    }
}

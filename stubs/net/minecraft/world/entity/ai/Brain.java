// Stand-in for Minecraft's net.minecraft.world.entity.ai.Brain (host API), written from the mod's callers.
package net.minecraft.world.entity.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** An entity's memories (nothing here reads them, so none are kept). */
public class Brain<E extends LivingEntity> {
    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticksToLive) {
    }
}

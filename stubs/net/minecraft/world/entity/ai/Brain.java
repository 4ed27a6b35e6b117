// Stand-in for Minecraft's net.minecraft.world.entity.ai.Brain (host API), written from the mod's callers.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** An entity's memories, each optionally expiring after a number of ticks. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Memory<?>> memories = new HashMap<>();

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticksToLive) {
        memories.put(type, new Memory<>(value, ticksToLive));
    }

    /** Counts down the expiring memories and forgets the expired ones. */
    public void tick() {
        memories.values().forEach(memory -> memory.ticksToLive--);
        memories.values().removeIf(memory -> memory.ticksToLive <= 0);
    }

    private static final class Memory<U> {
        private final U value;
        private long ticksToLive;

        private Memory(U value, long ticksToLive) {
            this.value = value;
            this.ticksToLive = ticksToLive;
        }
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.MemoryModuleType (host API), written from the mod's callers.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.util.Unit;

/** A kind of memory an entity's brain can hold. */
public final class MemoryModuleType<U> {
    public static final MemoryModuleType<Unit> DIG_COOLDOWN = new MemoryModuleType<>();

    private MemoryModuleType() {
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.Warden (host API), written from the mod's callers.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The warden, with a brain. */
public class Warden extends Monster {
    private final Brain<Warden> brain = new Brain<>();

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level, 500.0F);
    }

    public Brain<Warden> getBrain() {
        return brain;
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.monster.zombie.Zombie (host API), written from the mod's callers.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level, 20.0F);
    }
}

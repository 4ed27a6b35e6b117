// Stand-in for Minecraft's net.minecraft.world.entity.animal.cow.Cow (host API), written from the mod's callers.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Cow extends Mob {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level, 10.0F);
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.monster.spider.Spider (host API), written from the mod's callers.
package net.minecraft.world.entity.monster.spider;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Spider extends Monster {
    public Spider(EntityType<? extends Spider> type, Level level) {
        super(type, level, 16.0F);
    }
}

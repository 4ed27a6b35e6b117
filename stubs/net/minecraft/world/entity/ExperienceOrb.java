// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb (host API), written from the mod's callers.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Experience points lying in the world; equal orbs close together merge into one with a count. */
public class ExperienceOrb extends Entity {
    private int value;
    private int count = 1;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Spawns orbs holding amount points at pos, merging into an equal orb within a block when there is one. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        if (amount <= 0) return;
        AABB near = new AABB(pos.x - 0.5, pos.y - 0.5, pos.z - 0.5, pos.x + 0.5, pos.y + 0.5, pos.z + 0.5);
        for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, near, orb -> orb.value == amount)) {
            orb.count++;
            return;
        }
        level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("Value", Codec.INT, value);
        output.store("Count", Codec.INT, count);
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.Mob (host API), written from the mod's callers.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.storage.ValueOutput;

/** A living entity that may be kept from despawning. */
public abstract class Mob extends LivingEntity {
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level, float maxHealth) {
        super(type, level, maxHealth);
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    /** Room to spawn: no block collides with the box and no fluid is in it. */
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.noCollision(getBoundingBox())
                && BlockPos.betweenClosedStream(getBoundingBox()).allMatch(pos -> level.getFluidState(pos).isEmpty());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.store("PersistenceRequired", Codec.BOOL, persistenceRequired);
    }
}

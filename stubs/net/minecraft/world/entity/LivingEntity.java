// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (host API), written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import com.mojang.serialization.Codec;
import org.jspecify.annotations.Nullable;

/** An entity with health: damage lowers it (killing at 0), healing raises it up to the maximum. */
public abstract class LivingEntity extends Entity {
    private static final int DAMAGE_SOURCE_TIMEOUT = 40;

    private final float maxHealth;
    private float health;
    private @Nullable DamageSource lastDamageSource;
    private int lastDamageStamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level, float maxHealth) {
        super(type, level);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, maxHealth);
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /** Takes the damage unless invulnerable or dead; at 0 health the entity dies. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || isInvulnerableTo(source) || amount <= 0.0F) return false;
        lastDamageSource = source;
        lastDamageStamp = tickCount;
        setHealth(health - amount);
        if (health <= 0.0F) remove(RemovalReason.KILLED);
        return true;
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    /** The last damage taken, for 40 ticks after it. */
    public @Nullable DamageSource getLastDamageSource() {
        return lastDamageSource != null && tickCount - lastDamageStamp <= DAMAGE_SOURCE_TIMEOUT ? lastDamageSource : null;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    /** Whether nothing solid stands between this entity's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override
    public Pose getPose() {
        return health <= 0.0F ? Pose.DYING : Pose.STANDING;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("Health", Codec.FLOAT, health);
    }
}

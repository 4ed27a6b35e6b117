/*
 * Applies corrupted-water effects on each server-side entity tick to living entities inside that
 * fluid type. Players outside creative and spectator mode, and non-monster mobs, take damage of
 * the corrupted_water type every PLAYER_DAMAGE_INTERVAL ticks. Monsters that are hurt, and not on
 * the heal blacklist, regain health instead: tagged ones heal faster, and a warden healing grants
 * an advancement to nearby players who can see it. Living entities that are neither players nor
 * Mobs are left alone.
 */
package prisaro.miner.corruption;

import prisaro.PrisaRo;
import prisaro.advancement.DfmAdvancements;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmTags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class CorruptedWaterEffects {
    public static final int PLAYER_DAMAGE_INTERVAL = 40;
    public static final float PLAYER_DAMAGE = 2.0F;
    public static final int MONSTER_HEAL_INTERVAL = 20;
    public static final float MONSTER_HEAL = 1.0F;
    public static final int HEART_HEAL_INTERVAL = 10;
    public static final float HEART_HEAL = 2.0F;
    public static final ResourceKey<DamageType> DAMAGE_TYPE =
            ResourceKey.create(Registries.DAMAGE_TYPE, PrisaRo.id("corrupted_water"));

    private CorruptedWaterEffects() {
    }

    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide() || !(entity instanceof LivingEntity living) || !living.isAlive()) {
            return;
        }
        if (!living.isInFluidType(DfmFluids.CORRUPTED_WATER_TYPE.get())) {
            return;
        }
        // Intervals test global game time, so every affected entity is hit on the same ticks.
        // Entering the water one tick before a multiple of 40 means damage one tick later, and
        // then 2 damage every 40 ticks follows.
        long time = living.level().getGameTime();
        if (living instanceof Player player) {
            if (!player.isCreative() && !player.isSpectator() && time % PLAYER_DAMAGE_INTERVAL == 0L) {
                player.hurt(damageSource(living), PLAYER_DAMAGE);
            }
            return;
        }
        // Non-monsters return here whether or not they were damaged, so the healing below only
        // ever reaches the MONSTER category.
        if (living.getType().getCategory() != MobCategory.MONSTER) {
            if (living instanceof Mob && time % PLAYER_DAMAGE_INTERVAL == 0L) {
                living.hurt(damageSource(living), PLAYER_DAMAGE);
            }
            return;
        }
        if (living.getType().builtInRegistryHolder().is(DfmTags.Entities.CORRUPTED_WATER_HEAL_BLACKLIST)
                || living.getHealth() >= living.getMaxHealth()) {
            return;
        }
        if (living.getType().builtInRegistryHolder().is(DfmTags.Entities.CORRUPTED_WATER_HEART_HEAL)) {
            // Heart-heal monsters regain 2 health every 10 ticks, four times the ordinary rate of
            // 1 every 20 ticks.
            if (time % HEART_HEAL_INTERVAL == 0L) {
                living.heal(HEART_HEAL);
                if (living.level() instanceof ServerLevel level && living.getType() == EntityTypes.WARDEN) {
                    // Only players with line of sight to the warden are passed to the award
                    // helper.
                    DfmAdvancements.awardNearby(level, living.position(), DfmAdvancements.NEARBY, "warden_healed",
                            player -> player.hasLineOfSight(living));
                }
            }
        } else if (time % MONSTER_HEAL_INTERVAL == 0L) {
            living.heal(MONSTER_HEAL);
        }
    }

    private static DamageSource damageSource(LivingEntity living) {
        // The lookups throw if the corrupted_water damage type is missing from the level's
        // registries.
        return new DamageSource(living.level().registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(DAMAGE_TYPE));
    }
}

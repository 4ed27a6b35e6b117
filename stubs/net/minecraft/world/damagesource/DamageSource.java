// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (host API), written from the mod's callers.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

/** One cause of damage, of a registered damage type. */
public class DamageSource {
    private final Holder<DamageType> type;

    public DamageSource(Holder<DamageType> type) {
        this.type = type;
    }

    public DamageType type() {
        return type.value();
    }

    public String getMsgId() {
        return type().msgId();
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}

// Stand-in for Minecraft's net.minecraft.world.phys.HitResult (host API), written from the mod's callers.
package net.minecraft.world.phys;

/** Where a ray or click hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK
    }
}

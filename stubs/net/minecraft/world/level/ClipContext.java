// Stand-in for Minecraft's net.minecraft.world.level.ClipContext (host API), written from the mod's callers.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, with what stops it (see BlockGetter.clip). */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Fluid fluid() {
        return fluid;
    }

    /** Which blocks a ray stops at: those with a collision shape (both modes, as the stand-in has no outline shapes). */
    public enum Block {
        COLLIDER,
        OUTLINE
    }

    /** Which fluids a ray stops at. */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}

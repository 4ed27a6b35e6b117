// Stand-in for Minecraft's net.minecraft.client.particle.Particle (client particles), written from the mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/** A client-side particle: position (and last tick's), age and lifetime. */
public abstract class Particle {
    protected final RandomSource random = RandomSource.create();
    protected double x, y, z;
    protected double xo, yo, zo;
    protected int age;
    protected int lifetime = 20;
    protected boolean hasPhysics = true;
    protected float gravity;

    protected Particle(ClientLevel level, double x, double y, double z) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) remove();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void remove() {
    }
}

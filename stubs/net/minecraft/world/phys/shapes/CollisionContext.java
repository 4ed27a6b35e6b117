// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext (host API), written from the mod's callers.
package net.minecraft.world.phys.shapes;

/** Who is asking for a block's shape; the stand-in needs no details. */
public interface CollisionContext {
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    enum Empty implements CollisionContext {
        INSTANCE
    }
}

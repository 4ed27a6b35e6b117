// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (host API), written from the mod's callers.
package net.minecraft.world.entity;

/** The spawn category of an entity type, with the level-wide cap per chunk. */
public enum MobCategory {
    MONSTER(70),
    CREATURE(10),
    MISC(-1);

    private final int maxInstancesPerChunk;

    MobCategory(int maxInstancesPerChunk) {
        this.maxInstancesPerChunk = maxInstancesPerChunk;
    }

    public int getMaxInstancesPerChunk() {
        return maxInstancesPerChunk;
    }
}

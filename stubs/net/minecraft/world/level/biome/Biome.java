// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (host API), written from the mod's callers.
package net.minecraft.world.level.biome;

/** A biome's data: its generation features and its mob spawns. */
public final class Biome {
    private final BiomeGenerationSettings generationSettings;
    private final MobSpawnSettings mobSettings;

    public Biome(BiomeGenerationSettings generationSettings, MobSpawnSettings mobSettings) {
        this.generationSettings = generationSettings;
        this.mobSettings = mobSettings;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }
}

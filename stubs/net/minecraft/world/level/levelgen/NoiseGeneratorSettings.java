// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseGeneratorSettings (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;

/** A noise generator's terrain: its default block and the rule placing the other materials. */
public record NoiseGeneratorSettings(BlockState defaultBlock, Holder<MaterialRule> materialRule) {
    public static final ResourceKey<NoiseGeneratorSettings> NETHER =
            ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace("nether"));
    public static final ResourceKey<NoiseGeneratorSettings> END =
            ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace("end"));
}

// Stand-in for Minecraft's net.minecraft.tags.BlockTags (host API), written from the mod's callers.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Vanilla block tags the mod names. */
public final class BlockTags {
    public static final TagKey<Block> SAND = create("sand");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}

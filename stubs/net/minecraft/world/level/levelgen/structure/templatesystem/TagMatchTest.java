// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Matches the states of the blocks in a block tag. */
public final class TagMatchTest extends RuleTest {
    static final MapCodec<TagMatchTest> CODEC = TagKey.codec(Registries.BLOCK).fieldOf("tag")
            .xmap(TagMatchTest::new, test -> test.tag);

    private final TagKey<Block> tag;

    public TagMatchTest(TagKey<Block> tag) {
        this.tag = tag;
    }

    @Override
    public boolean test(BlockState state, BlockPos pos, RandomSource random) {
        return state.is(tag);
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("tag_match");
    }
}

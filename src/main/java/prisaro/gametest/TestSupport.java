package prisaro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** Small helpers shared by the test classes. */
final class TestSupport {
    private TestSupport() {
    }

    /** The block entity at {@code pos}, cast to the caller's type. */
    static <T extends BlockEntity> T blockEntity(GameTestHelper helper, BlockPos pos) {
        // The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
        // uses the result.
        return (T) helper.getBlockEntity(pos, BlockEntity.class);
    }

    /** Lays grass over dirt just below the template floor, {@code radius} blocks out in each
     * horizontal direction. */
    static void naturalGround(GameTestHelper helper, int radius) {
        // Radius r covers (2r + 1) squared columns at relative y -1 and -2, below the template
        // floor.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                helper.setBlock(new BlockPos(x, -1, z), Blocks.GRASS_BLOCK);
                helper.setBlock(new BlockPos(x, -2, z), Blocks.DIRT);
            }
        }
    }

    /** Feeds {@code tag} into {@code be} through the same load path a world load uses. */
    static void load(BlockEntity be, CompoundTag tag, HolderLookup.Provider registries) {
        // Load problems are discarded, so a bad tag shows up only as wrong field values.
        be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
    }

    /** Saves {@code entity}'s own fields, without its type id. */
    static CompoundTag save(Entity entity, HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // No type id is written, so the tag cannot recreate the entity by itself.
        entity.saveWithoutId(output);
        return output.buildResult();
    }
}

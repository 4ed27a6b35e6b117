/*
 * Places the four sign variants and the shelf of the registered wood set in a row and checks each
 * spot for its block entity, then sets a log, destroys it with drops on and looks for the log item
 * among nearby item entities. Both checks run in one test at one site from MinerHost.site().
 */
package prisaro.miner;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.miner.MinerHost.HOST;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.entity.HangingSignBlockEntity;
import net.minecraft.world.level.block.entity.ShelfBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.AABB;
import prisaro.registry.DfmWood;

/**
 * N19: the corrupted wood set's blocks work where they are placed: signs and the shelf keep their block entities, a broken
 * log drops itself.
 */
class WoodSetTest {
    /**
     * Taken from the server that MinerHost.HOST holds, so every test in the class works in this
     * one level.
     */
    private final ServerLevel level = HOST.server.overworld();

    @Test
    void theCorruptedWoodSetPlacesWithItsBlockEntities() {
        // The blocks go at 0, 2, 4, 6 and 8 blocks east of the site, with one block left between
        // each pair, so no two share or touch a position.
        BlockPos at = MinerHost.site();
        level.setBlockAndUpdate(at, DfmWood.SIGN.get().defaultBlockState());
        level.setBlockAndUpdate(at.east(2), DfmWood.WALL_SIGN.get().defaultBlockState());
        level.setBlockAndUpdate(at.east(4), DfmWood.HANGING_SIGN.get().defaultBlockState());
        level.setBlockAndUpdate(at.east(6), DfmWood.WALL_HANGING_SIGN.get().defaultBlockState());
        level.setBlockAndUpdate(at.east(8), DfmWood.SHELF.get().defaultBlockState());
        // getBlockEntity gives null where the block made no block entity, and assertInstanceOf
        // fails on null just as on a wrong type.
        assertInstanceOf(SignBlockEntity.class, level.getBlockEntity(at));
        assertInstanceOf(SignBlockEntity.class, level.getBlockEntity(at.east(2)));
        // HangingSignBlockEntity extends SignBlockEntity, so these two checks are stricter than
        // the two above, which a hanging sign's entity would also pass.
        assertInstanceOf(HangingSignBlockEntity.class, level.getBlockEntity(at.east(4)));
        assertInstanceOf(HangingSignBlockEntity.class, level.getBlockEntity(at.east(6)));
        assertInstanceOf(ShelfBlockEntity.class, level.getBlockEntity(at.east(8)));

        // A broken log drops itself (its loot table).
        BlockPos log = at.south(3);
        level.setBlockAndUpdate(log, DfmWood.LOG.get().defaultBlockState());
        // With the second argument true, destroyBlock drops the block's loot as item entities near
        // the log's position.
        level.destroyBlock(log, true);
        // The box is the log's block grown by one in every direction, 3 by 3 by 3, so a drop
        // spawned with a small offset is still found.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(log).inflate(1))
                .stream().anyMatch(item -> item.getItem().is(DfmWood.LOG_ITEM.get())));
    }
}

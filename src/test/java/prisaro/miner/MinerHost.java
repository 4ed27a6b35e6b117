package prisaro.miner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.fml.loading.GameTestRunner;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.PrisaRo;
import prisaro.registry.DfmBlocks;

/** The booted host, fresh building sites far from everyone else's, a miner built part by part, and the mod's GameTests by name. */
final class MinerHost {
    static final StandInLauncher HOST = StandInLauncher.boot();
    private static int sites;

    private MinerHost() {
    }

    /**
     * A spot on the flat ground (y = 64 stands on the grass) of the level, 1000 blocks from any other
     * site, so a Basic core's 300-block reach never meets another test.
     */
    static synchronized BlockPos site() {
        return new BlockPos(-20_000, StandInLauncher.SURFACE_Y + 1, -20_000 - 1000 * sites++);
    }

    /** The terminal (facing south) at the site, then the 26 other parts: the last one placed forms the machine. */
    static MinerControllerBlockEntity build(ServerLevel level, BlockPos terminal) {
        level.setBlockAndUpdate(terminal, DfmBlocks.MINER_TERMINAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        for (MinerStructure.Member member : MinerStructure.layout(terminal, Direction.SOUTH).members()) {
            if (member.slot().part() != MinerLayout.Part.MINER_TERMINAL) {
                level.setBlockAndUpdate(member.pos(), MinerStructure.blockFor(member.slot().part()).defaultBlockState());
            }
        }
        return (MinerControllerBlockEntity) level.getBlockEntity(terminal);
    }

    /** Runs the mod's GameTests of one class (its file name in snake case) and asserts each succeeded. */
    static void gameTests(String testClass, String... names) {
        List<Identifier> ids = Stream.of(names).map(name -> PrisaRo.id(testClass + "/" + name)).toList();
        List<GameTestRunner.Result> results = HOST.gameTestRunner.run(ids);
        assertEquals(ids.size(), results.size());
        results.forEach(result -> assertTrue(result.succeeded(), result.id() + ": " + result.failure()));
    }
}

package prisaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerLayout;
import prisaro.miner.MinerStructure;
import prisaro.registry.DfmBlocks;

/** Shared by the tests of every package: ticks, committed inserts, the mod's GameTests by id, a built miner, a menu in reach and closed. */
public final class Host {
    public static final StandInLauncher HOST = StandInLauncher.boot();

    private Host() {
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) HOST.tick();
    }

    /** Inserts through the handler in a committed transaction, as a pipe does; how much it took. */
    public static <T extends Resource> int insert(ResourceHandler<T> handler, T resource, int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int moved = handler.insert(resource, amount, transaction);
            transaction.commit();
            return moved;
        }
    }

    /** Energy offered through the handler in a committed transaction, as a cable does; how much it took. */
    public static int insert(EnergyHandler handler, int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int moved = handler.insert(amount, transaction);
            transaction.commit();
            return moved;
        }
    }

    /** Runs the mod's GameTests of one class (its file name in snake case) through the launcher's runner; each must succeed. */
    public static void gameTests(String testClass, String... names) {
        assertEquals(List.of(), HOST.gameTestRunner.run(Stream.of(names).map(name -> PrisaRo.id(testClass + "/" + name)).toList())
                .stream().filter(result -> !result.succeeded()).map(result -> result.id() + ": " + result.failure()).toList());
    }

    /** The terminal (facing south) at {@code terminal}, then the 26 other parts: the last one placed forms the machine. */
    public static MinerControllerBlockEntity miner(ServerLevel level, BlockPos terminal) {
        level.setBlockAndUpdate(terminal, DfmBlocks.MINER_TERMINAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        for (MinerStructure.Member member : MinerStructure.layout(terminal, Direction.SOUTH).members()) {
            if (member.slot().part() != MinerLayout.Part.MINER_TERMINAL) {
                level.setBlockAndUpdate(member.pos(), MinerStructure.blockFor(member.slot().part()).defaultBlockState());
            }
        }
        return (MinerControllerBlockEntity) level.getBlockEntity(terminal);
    }

    /** The player walks up to stand two blocks south of the block, within reach of the menu it opens there. */
    public static void walkTo(BlockPos pos) {
        HOST.player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 180.0F, 0.0F);
    }

    /** Escape on the open screen (the host closes the menu on both sides); then the player walks back to the spawn. */
    public static void closeMenu() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) screen.onClose();
        BlockPos spawn = HOST.server.getRespawnData().pos();
        HOST.player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
    }
}

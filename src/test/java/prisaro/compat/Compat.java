package prisaro.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.client.Client;
import prisaro.client.screen.DfmScreen;
import prisaro.machine.AbstractMachineBlockEntity;

/** The host's part for the integration tests: the booted game, mods reported loaded, blocks placed and used. */
final class Compat {
    static final StandInLauncher HOST = StandInLauncher.boot();
    static final Minecraft MC = Minecraft.getInstance();
    private static int next;

    private Compat() {
    }

    /**
     * Runs the action while ModList also reports these mods as loaded, as the launcher does for the ones
     * {@code host.extraMods} names; the other tests of the JVM do not see them.
     */
    static void withMods(Runnable action, String... mods) {
        String before = System.getProperty(ModList.EXTRA_MODS_PROPERTY, "");
        System.setProperty(ModList.EXTRA_MODS_PROPERTY, before + "," + String.join(",", mods));
        try {
            action.run();
        } finally {
            System.setProperty(ModList.EXTRA_MODS_PROPERTY, before);
        }
    }

    /** A free spot on the surface within reach of the player, west of spawn. */
    static BlockPos spot() {
        int n = next++;
        return HOST.player.blockPosition().offset(-3 - 4 * (n % 3), 0, -3 - 4 * (n / 3));
    }

    /** Places the block facing north and gives its block entity. */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T place(BlockPos pos, Block block) {
        ServerLevel level = HOST.server.overworld();
        var state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        }
        level.setBlockAndUpdate(pos, state);
        return (T) level.getBlockEntity(pos);
    }

    /** A machine placed at a free spot, at rate 10, its energy buffer's target set and filled or left empty. */
    static <T extends AbstractMachineBlockEntity> T machine(Block block, boolean powered) {
        T machine = place(spot(), block);
        machine.setRate(10);
        machine.energyBuffer().setTarget(machine.effectivePowerLimit() * 10);
        machine.energyBuffer().setStored(powered ? machine.effectivePowerLimit() * 10 : 0);
        return machine;
    }

    /** The player uses the block with an empty hand; its screen opens on the client and one frame is drawn. */
    static DfmScreen<?> open(BlockPos pos) {
        Client.use(pos);
        Client.frame(0, 0);
        return (DfmScreen<?>) MC.screen;
    }

    /** Left-clicks the first control of the machine screen whose tooltip ends with the translation key. */
    static void click(String lastTooltipKey) {
        double[] at = Client.control(lines -> lastTooltipKey.equals(Client.key(lines.getLast())), lastTooltipKey, 0);
        Client.click(at[0], at[1], MouseButtonEvent.LEFT);
    }
}

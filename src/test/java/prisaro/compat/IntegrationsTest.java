/*
 * Checks the mod's hooks into four other mods by firing their entry points directly rather than
 * running those mods. Carry On is met with a sneaking empty-handed right-click event, Cognition's
 * fluid allow-list with a server-about-to-start event, and Dark Mode Everywhere with an inter-mod
 * enqueue event. Logistics Networks is met with node entities attached to a crusher and to a miner
 * port. Compat.withMods makes a mod appear loaded only for the length of one call, and every
 * shared setting a test changes is put back in a finally block.
 */
package prisaro.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.Host.tick;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.cyanogen.cognition.config.Config;

import me.almana.logisticsnetworks.entity.LogisticsNodeEntity.Channel;
import me.almana.logisticsnetworks.entity.LogisticsNodeEntity.ChannelMode;
import me.almana.logisticsnetworks.entity.LogisticsNodeEntity.ChannelType;
import me.almana.logisticsnetworks.entity.LogisticsNodeEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import prisaro.Host;
import prisaro.client.screen.MinerScreen;
import prisaro.content.DfmStateProperties;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerLayout;
import prisaro.miner.MinerPorts;
import prisaro.miner.MinerStructure;
import prisaro.miner.block.MinerPartBlock;
import prisaro.registry.DfmBlocks;

/** X9-X11, X13: the integrations the mod joins through events, inter-mod messages and reflection. */
class IntegrationsTest {
    private static final StandInLauncher HOST = Compat.HOST;
    /**
     * Each test instance reads the overworld from the shared server.
     */
    private final ServerLevel level = HOST.server.overworld();

    /** The player right-clicks the block sneaking with empty hands, as Carry On's pick-up gesture; the event as posted. */
    private PlayerInteractEvent.RightClickBlock sneakClick(BlockPos pos) {
        // Sneaking is switched on only for the post; the finally block switches it off so later
        // tests do not act sneaking.
        HOST.player.setShiftKeyDown(true);
        try {
            // post returns the event it was given, so callers can read whether it was cancelled
            // and with what result; the hit is the block's centre from its top face.
            return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(HOST.player, InteractionHand.MAIN_HAND, pos,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        } finally {
            HOST.player.setShiftKeyDown(false);
        }
    }

    @Test
    void x9CarryOnCannotTakeAFormedMinerPartWhoseOwnActionRunsInstead() {
        BlockPos terminal = HOST.player.blockPosition().offset(-40, 0, -40);
        MinerControllerBlockEntity miner = Host.miner(level, terminal);
        assertTrue(miner.formed());
        try {
            Host.walkTo(terminal);
            var onTerminal = sneakClick(terminal);
            // A formed terminal cancels Carry On's gesture, and after the tick its own action has
            // opened the miner screen.
            assertTrue(onTerminal.isCanceled());
            HOST.tick();
            assertInstanceOf(MinerScreen.class, Compat.MC.screen, "the terminal's own action opened its screen");
        } finally {
            Host.closeMenu();
        }
        // Picks the first structure member that is not the terminal and whose block is a
        // MinerPartBlock, so the second check runs on a plain part.
        BlockPos part = miner.structure().members().stream().map(MinerStructure.Member::pos).filter(pos -> !pos.equals(terminal)
                && level.getBlockState(pos).getBlock() instanceof MinerPartBlock).findFirst().orElseThrow();
        assertTrue(level.getBlockState(part).getValue(DfmStateProperties.FORMED));
        var onPart = sneakClick(part);
        // The part's cancelled event must also report an action consumed, so nothing else acts on
        // the click.
        assertTrue(onPart.isCanceled() && onPart.getCancellationResult().consumesAction());
        // An unformed part is left to Carry On.
        BlockPos loose = terminal.offset(0, 0, 10);
        // A copy of the part's state with FORMED set to false, placed 10 blocks off the terminal
        // and so outside the structure.
        level.setBlockAndUpdate(loose, level.getBlockState(part).setValue(DfmStateProperties.FORMED, false));
        assertFalse(sneakClick(loose).isCanceled());
    }

    @Test
    void x10CognitionsObeliskIsAllowedLiquidExperienceOnce() {
        // The allow-list is saved here and set back in finally, since the config outlives this
        // test.
        List<String> before = Config.COMMON.allowedFluids.get();
        try {
            Compat.withMods(() -> {
                // Posted twice so the count below proves that a second server start does not add
                // the fluid again.
                NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(HOST.server));
                NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(HOST.server));
            }, "cognition");
            assertEquals(1, Config.COMMON.allowedFluids.get().stream().filter("prisaro:liquid_experience"::equals).count());
            // The entries that were there before are all kept.
            assertTrue(Config.COMMON.allowedFluids.get().containsAll(before));
        } finally {
            Config.COMMON.allowedFluids.set(before);
        }
    }

    @Test
    void x11DarkModeEverywhereIsAskedToLeaveTheModsScreensAlone() {
        // Checked before withMods, so nothing is queued while the mod does not appear loaded.
        assertTrue(InterModComms.getMessages("darkmodeeverywhere").isEmpty(), "nothing is sent while DME is absent");
        // The enqueue event goes on the mod's own event bus, with the mod reported loaded only
        // during that post.
        Compat.withMods(() -> HOST.container.getEventBus().post(new InterModEnqueueEvent()), "darkmodeeverywhere");
        InterModComms.IMCMessage message = InterModComms.getMessages("darkmodeeverywhere").getFirst();
        assertEquals("dme-shaderblacklist", message.method());
        assertEquals("prisaro.", message.messageSupplier().get());
    }

    private LogisticsNodeEntity node(BlockPos attached, int color, Channel... channels) {
        // The node is built, attached to a block with a colour and channels, and only then added
        // to the level.
        LogisticsNodeEntity node = new LogisticsNodeEntity(LogisticsNodeEntity.TYPE, level);
        node.attach(attached, color, channels);
        level.addFreshEntity(node);
        return node;
    }

    @Test
    void x13LogisticsNodesSetTheMachineSidesAndTheMinerPorts() {
        // A node on the crusher takes items out below it and feeds energy in from the east; those faces follow and lock.
        MechanicalCrusherBlockEntity crusher = Compat.place(Compat.spot(), DfmBlocks.MECHANICAL_CRUSHER.get());
        // Compat.place sets the crusher facing north, so these faces are the world's down and east
        // seen from a north-facing machine.
        RelativeFace below = RelativeFace.of(Direction.NORTH, Direction.DOWN);
        RelativeFace east = RelativeFace.of(Direction.NORTH, Direction.EAST);
        // Three channels: an enabled item export downward, an enabled energy import from the east,
        // and a disabled item import from above.
        LogisticsNodeEntity node = node(crusher.getBlockPos(), 0x3366FF, new Channel(true, ChannelMode.EXPORT, ChannelType.ITEM, Direction.DOWN),
                new Channel(true, ChannelMode.IMPORT, ChannelType.ENERGY, Direction.EAST),
                new Channel(false, ChannelMode.IMPORT, ChannelType.ITEM, Direction.UP));
        tick(10);
        // Routes are kept per item profile, so the check uses the crusher's current one.
        int profile = crusher.itemProfile();
        assertTrue(crusher.sides().get(below, Transmission.ITEM, profile).extractsItems());
        assertTrue(crusher.sides().locked(below, Transmission.ITEM));
        assertEquals(SideRoute.ENERGY_INPUT, crusher.sides().get(east, Transmission.ENERGY, profile));
        assertTrue(crusher.sides().locked(east, Transmission.ENERGY));
        assertFalse(crusher.sides().locked(RelativeFace.of(Direction.NORTH, Direction.UP), Transmission.ITEM), "a disabled channel counts for nothing");
        // After the node is removed and ten more ticks pass, the face it locked must be free
        // again.
        node.discard();
        tick(10);
        assertFalse(crusher.sides().locked(below, Transmission.ITEM), "free again without the node");

        // A node on a miner port takes the output role for its face, is hidden and tints the port.
        MinerControllerBlockEntity miner = Host.miner(level, HOST.player.blockPosition().offset(-40, 0, 40));
        assertTrue(miner.formed());
        MinerPorts.Face face = MinerPorts.Face.WEST_CENTER;
        // face.owner gives the block of the structure that holds the west-centre port for this
        // core with a south front; the node is attached there.
        LogisticsNodeEntity portNode = node(face.owner(miner.structure().core(), MinerLayout.Front.SOUTH), 0x00FF00,
                new Channel(true, ChannelMode.EXPORT, ChannelType.ITEM, Direction.WEST));
        tick(20);
        // outputFace gives the face as its ordinal.
        assertEquals(face.ordinal(), miner.ports().outputFace());
        assertFalse(portNode.isRenderVisible());
        // The node's colour 0x00FF00 is stored with full alpha, as 0xFF00FF00.
        assertEquals(0xFF00FF00, miner.nodeColors()[face.ordinal()]);
    }
}

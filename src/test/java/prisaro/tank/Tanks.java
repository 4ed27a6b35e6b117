package prisaro.tank;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import prisaro.Host;

/** The player's and the pipes' part in the tank tests, on the stand-in host the launcher boots. */
final class Tanks {
    static final StandInLauncher HOST = StandInLauncher.boot();
    static final ServerLevel LEVEL = HOST.server.overworld();
    static final ServerPlayer PLAYER = HOST.player;
    private static final Vec3 SPAWN = PLAYER.position();
    private static int areas;

    private Tanks() {
    }

    /** Ground of its own for one test, away from the spawn and the GameTest areas. */
    static BlockPos area() {
        return new BlockPos(-4096, 64, -4096 - 32 * areas++);
    }

    /** The player, standing north of {@code pos} and looking south, places the item on the ground there. */
    static DimensionalTankBlockEntity place(ItemLike item, BlockPos pos) {
        return place(new ItemStack(item), pos, Direction.NORTH);
    }

    /** The player places the stack on the ground at {@code pos} from the side its front is to face. */
    static DimensionalTankBlockEntity place(ItemStack stack, BlockPos pos, Direction front) {
        BlockPos at = pos.relative(front, 2);
        float yaw = (float) Math.toDegrees(Math.atan2(front.getStepX(), -front.getStepZ()));
        PLAYER.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, yaw, 0.0F);
        use(stack, pos.below(), Direction.UP);
        return (DimensionalTankBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** A right click with the stack in the main hand on the given face of the block; the hand keeps what is left. */
    static InteractionResult use(ItemStack stack, BlockPos pos, Direction face) {
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return PLAYER.gameMode.useItemOn(PLAYER, LEVEL, stack, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    static ItemStack hand() {
        return PLAYER.getMainHandItem();
    }

    /** Opens the tank's panel by a click with an empty hand on its front. */
    static TankMenu open(DimensionalTankBlockEntity tank) {
        use(ItemStack.EMPTY, tank.getBlockPos(), tank.facing());
        assertTrue(PLAYER.containerMenu instanceof TankMenu, "the panel opened");
        return (TankMenu) PLAYER.containerMenu;
    }

    /** Opens the tank's panel, clicks the buttons on the client's screen and closes it; the hand keeps its stack. */
    static void press(DimensionalTankBlockEntity tank, int... buttons) {
        ItemStack held = hand();
        try {
            int container = open(tank).containerId;
            for (int button : buttons) {
                Minecraft.getInstance().gameMode.handleInventoryButtonClick(container, button);
            }
        } finally {
            Host.closeMenu();
            PLAYER.setItemInHand(InteractionHand.MAIN_HAND, held);
        }
    }

    /** A pipe on the world side of the tank. */
    static ResourceHandler<FluidResource> pipe(DimensionalTankBlockEntity tank, Direction side) {
        return LEVEL.getCapability(Capabilities.Fluid.BLOCK, tank.getBlockPos(), side);
    }

    /** Puts the player back as the other tests expect it: at the spawn, empty-handed, standing, with no menu. */
    static void reset() {
        PLAYER.getInventory().clearContent();
        PLAYER.setShiftKeyDown(false);
        Host.closeMenu();
        PLAYER.snapTo(SPAWN.x, SPAWN.y, SPAWN.z, 0.0F, 0.0F);
    }
}

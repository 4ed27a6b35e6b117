// Stand-in for Minecraft's net.minecraft.world.Containers (host API), written from the mod's callers.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Spills items into the world as item entities. */
public final class Containers {
    private Containers() {
    }

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    /** Splits the stack into small random piles spawned inside the block at (x, y, z). */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        double px = Math.floor(x) + 0.125 + level.getRandom().nextDouble() * 0.75;
        double py = Math.floor(y) + 0.125 + level.getRandom().nextDouble() * 0.75;
        double pz = Math.floor(z) + 0.125 + level.getRandom().nextDouble() * 0.75;
        while (!stack.isEmpty()) {
            ItemEntity entity = new ItemEntity(level, px, py, pz, stack.split(level.getRandom().nextInt(21) + 10));
            level.addFreshEntity(entity);
        }
    }
}

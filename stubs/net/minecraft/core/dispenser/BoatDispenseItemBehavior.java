// Stand-in for Minecraft's net.minecraft.core.dispenser.BoatDispenseItemBehavior (host API), written from the mod's callers.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Puts a boat of the type in front of the dispenser, using up one item. */
public class BoatDispenseItemBehavior implements DispenseItemBehavior {
    private final EntityType<? extends AbstractBoat> type;

    public BoatDispenseItemBehavior(EntityType<? extends AbstractBoat> type) {
        this.type = type;
    }

    @Override
    public ItemStack dispense(BlockSource source, ItemStack stack) {
        Direction facing = source.state().getValue(BlockStateProperties.FACING);
        BlockPos front = source.pos().relative(facing);
        AbstractBoat boat = type.create(source.level(), EntitySpawnReason.TRIGGERED);
        if (boat != null) {
            boat.snapTo(front.getX() + 0.5, front.getY(), front.getZ() + 0.5, facing.get2DDataValue() * 90.0F, 0.0F);
            source.level().addFreshEntity(boat);
            stack.shrink(1);
        }
        return stack;
    }
}

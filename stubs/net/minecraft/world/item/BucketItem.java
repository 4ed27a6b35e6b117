// Stand-in for Minecraft's net.minecraft.world.item.BucketItem (host API), written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

/** A bucket holding one fluid (Fluids.EMPTY for the empty bucket). */
public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getContent() {
        return content;
    }

    /**
     * Pours the fluid where the player aims: into the block looked at when it can hold the fluid, else beside it on
     * the face looked at. The fluid's type decides whether it vaporizes there instead. Outside creative the empty
     * bucket is left in the hand.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (content == Fluids.EMPTY || hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof LiquidBlockContainer container && container.canPlaceLiquid(player, level, pos, state, content))) {
            pos = pos.relative(hit.getDirection());
        }
        ItemStack held = player.getItemInHand(hand);
        ResourceHandler<FluidResource> bucket = ItemAccess.forPlayerInteraction(player, hand).getCapability(Capabilities.Fluid.ITEM);
        if (bucket == null || FluidUtil.tryPlaceFluid(bucket, player, level, pos, true, null).isEmpty()) return InteractionResult.FAIL;
        if (player.hasInfiniteMaterials()) player.setItemInHand(hand, held);
        return InteractionResult.SUCCESS;
    }
}

/*
 * Block item for dimensional tanks that adds a bucket mode and a tooltip describing stored fluids
 * and the channel. For kinds other than dual, sneaking while aiming at nothing toggles a
 * bucket-mode component. With the mode on, use and useOn both go to bucket, which picks up source
 * fluid or places held fluid through TankItemFluidHandler. fluidHandler gives that same handler to
 * callers such as the tank block's transfer, and returns null for dual tanks. The name and tooltip
 * read the creative-fluid, local-chamber, lock and channel-code components.
 */
package prisaro.tank;

import prisaro.registry.DfmDataComponents;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

/** {@link BlockItem} for dimensional tanks, with an optional bucket mode for non-dual kinds. */
public class DimensionalTankItem extends BlockItem {

    public DimensionalTankItem(final Block block, final Properties properties) {
        super(block, properties);
    }

    public TankKind kind() {
        // Falls back to SINGLE when the item's block is not a DimensionalTankBlock.
        return getBlock() instanceof DimensionalTankBlock block ? block.kind() : TankKind.SINGLE;
    }

    public static boolean bucketMode(final ItemStack stack) {
        // A missing component counts as off, and turning the mode off removes the component
        // instead of storing false.
        return stack.getOrDefault(DfmDataComponents.TANK_BUCKET_MODE.get(), false);
    }

    /** Fluid handler for the accessed tank item; {@code null} for dual tanks and other items. */
    public static ResourceHandler<FluidResource> fluidHandler(final ItemAccess access) {
        // Dual tank items get null here, so callers that need an item fluid handler skip them.
        return access.getResource().getItem() instanceof DimensionalTankItem item && item.kind() != TankKind.DUAL
                ? TankItemFluidHandler.forAccess(access, item.kind())
                : null;
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // Dual tanks never use bucket mode and behave as a plain block item.
        if (kind() == TankKind.DUAL) return super.use(level, player, hand);
        // Only a miss toggles the mode. Sneaking at a block with bucket mode on goes to bucket
        // instead, where sneaking skips pickup.
        if (player.isSecondaryUseActive() // shift-use into the air toggles bucket mode
                && getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE).getType() == HitResult.Type.MISS) {
            if (!level.isClientSide()) {
                // The server flips the flag and shows the new state as an overlay message, while
                // both sides return SUCCESS.
                final boolean on = !bucketMode(stack);
                if (on) stack.set(DfmDataComponents.TANK_BUCKET_MODE.get(), true);
                else stack.remove(DfmDataComponents.TANK_BUCKET_MODE.get());
                player.sendOverlayMessage(Component.translatable(on
                        ? "message.prisaro.tank.bucket_mode.on"
                        : "message.prisaro.tank.bucket_mode.off"));
            }
            return InteractionResult.SUCCESS;
        }
        if (bucketMode(stack)) return bucket(level, player, hand, stack);
        return super.use(level, player, hand);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final ItemStack stack = context.getItemInHand();
        // useOn handles clicks on a block, so bucket mode has to hook it as well as use. A context
        // with no player falls back to placing the block.
        if (kind() != TankKind.DUAL && bucketMode(stack) && context.getPlayer() != null) {
            return bucket(context.getLevel(), context.getPlayer(), context.getHand(), stack);
        }
        return super.useOn(context);
    }

    private InteractionResult bucket(final Level level, final Player player, final InteractionHand hand, final ItemStack stack) {
        // SOURCE_ONLY lets the ray stop on a source fluid block, so pickup can target it directly.
        final BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        // The client reports success, and pickup or placement happens only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        final BlockPos pos = hit.getBlockPos();
        final Direction side = hit.getDirection();
        // Both the hit block and its neighbour on the hit side are checked, because fluid may go
        // into either one.
        if (!level.mayInteract(player, pos) || !player.mayUseItemAt(pos.relative(side), side, stack)) return InteractionResult.FAIL;

        final ResourceHandler<FluidResource> handler = TankItemFluidHandler.forAccess(ItemAccess.forPlayerInteraction(player, hand), kind());
        if (handler == null) return InteractionResult.FAIL;

        // Pickup is tried first, unless the player is sneaking or the hit block holds no source
        // fluid; a successful pickup ends the use.
        if (!player.isSecondaryUseActive() && level.getFluidState(pos).isSource()
                && !FluidUtil.tryPickupFluid(handler, player, level, pos, side, null).isEmpty()) {
            return InteractionResult.CONSUME;
        }
        // With no pickup and nothing in tank 0 of the handler, there is nothing to place.
        if (FluidUtil.getStack(handler, 0).isEmpty()) return InteractionResult.FAIL;
        // A block that can hold liquid receives the fluid in place. Otherwise, or if that fails,
        // the fluid goes into the neighbouring block on the hit side.
        if (level.getBlockState(pos).getBlock() instanceof LiquidBlockContainer
                && !FluidUtil.tryPlaceFluid(handler, player, level, pos, true, null).isEmpty()) {
            return InteractionResult.CONSUME;
        }
        return !FluidUtil.tryPlaceFluid(handler, player, level, pos.relative(side), true, null).isEmpty()
                ? InteractionResult.CONSUME
                : InteractionResult.FAIL;
    }

    @Override
    public Component getName(final ItemStack stack) {
        final SimpleFluidContent fluid = stack.get(DfmDataComponents.CREATIVE_TANK_FLUID.get());
        if (fluid != null && !fluid.isEmpty()) {
            // A creative tank holding fluid is named after it through the description id with the
            // .filled suffix.
            return Component.translatable(getDescriptionId() + ".filled", fluid.copy().getHoverName());
        }
        return super.getName(stack);
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final TooltipDisplay display,
                                final Consumer<Component> tooltip, final TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        // Creative tanks show no local chamber lines.
        if (!kind().creative()) {
            // Fluid held in each local chamber.
            for (final DataComponentType<SimpleFluidContent> local : List.of(
                    DfmDataComponents.TANK_LOCAL_A.get(), DfmDataComponents.TANK_LOCAL_B.get())) {
                // Both local components are checked for every non-creative kind, and an absent or
                // empty one adds no line.
                localFluidLine(stack, local, tooltip);
            }
        }
        if (kind() != TankKind.DUAL) {
            tooltip.accept(Component.translatable(bucketMode(stack)
                            ? "tooltip.prisaro.tank.bucket_mode.on"
                            : "tooltip.prisaro.tank.bucket_mode.off")
                    .withStyle(bucketMode(stack) ? ChatFormatting.AQUA : ChatFormatting.GRAY));
            tooltip.accept(Component.translatable("tooltip.prisaro.tank.bucket_mode.hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // Creative tanks end the tooltip here, so they show no channel or owner lines.
        if (getBlock() instanceof DimensionalTankBlock block && block.kind().creative()) {
            final SimpleFluidContent fluid = stack.get(DfmDataComponents.CREATIVE_TANK_FLUID.get());
            tooltip.accept(fluid == null || fluid.isEmpty()
                    ? Component.translatable("tooltip.prisaro.creative_tank.empty").withStyle(ChatFormatting.GRAY)
                    : Component.translatable("tooltip.prisaro.creative_tank.fluid", fluid.copy().getHoverName())
                            .withStyle(ChatFormatting.GRAY));
            if (fluid != null && !fluid.isEmpty()) {
                // The mod is found through the fluid's registry namespace; if no mod container has
                // that id, the raw namespace is shown.
                final String namespace = BuiltInRegistries.FLUID.getKey(fluid.copy().getFluid()).getNamespace();
                final String modName = ModList.get().getModContainerById(namespace)
                        .map(container -> container.getModInfo().getDisplayName())
                        .orElse(namespace);
                tooltip.accept(Component.translatable("tooltip.prisaro.creative_tank.mod", modName)
                        .withStyle(ChatFormatting.GRAY));
            }
            return;
        }
        // A locked item shows only the lock line, with no channel colours or owner.
        if (channelLocked(stack)) {
            tooltip.accept(Component.translatable("gui.prisaro.tank.channel_locked").withStyle(ChatFormatting.GRAY));
            return;
        }
        // Without a code component this line is reached only when the lock flag is explicitly
        // false, and TankCode.DEFAULT is then shown.
        final TankCode code = stack.getOrDefault(DfmDataComponents.TANK_CODE.get(), TankCode.DEFAULT);
        tooltip.accept(Component.translatable("gui.prisaro.tank.channel_open",
                Component.translatable("gui.prisaro.tank.code.colors",
                        name(code.first()), name(code.second()), name(code.third()))).withStyle(ChatFormatting.GRAY));
        // The owner line appears only when the code carries an owner name.
        code.ownerName().ifPresent(owner -> tooltip.accept(Component.translatable("gui.prisaro.tank.personal.owner", owner)
                .withStyle(ChatFormatting.LIGHT_PURPLE)));
    }

    /** Reads the explicit lock component, else treats a stack without a channel code as locked. */
    public static boolean channelLocked(final ItemStack stack) {
        final Boolean explicit = stack.get(DfmDataComponents.TANK_CHANNEL_LOCKED.get());
        // Example: with no lock component and no code, the stack counts as locked; with an
        // explicit false and no code, it counts as open.
        return explicit != null ? explicit : !stack.has(DfmDataComponents.TANK_CODE.get());
    }

    private static void localFluidLine(final ItemStack stack, final DataComponentType<SimpleFluidContent> type,
                                       final Consumer<Component> tooltip) {
        final SimpleFluidContent fluid = stack.get(type);
        if (fluid != null && !fluid.isEmpty()) {
            tooltip.accept(Component.translatable("tooltip.prisaro.tank.local_fluid",
                            fluid.copy().getHoverName(), fluid.copy().getAmount())
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    private static Component name(final DyeColor color) {
        // Masking to the low 24 bits drops the alpha byte, so only the RGB part of the dye colour
        // reaches withColor.
        return Component.translatable("color.minecraft." + color.getName())
                .withColor(color.getTextureDiffuseColor() & 0xFF_FFFF);
    }
}

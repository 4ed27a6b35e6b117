/*
 * Mirrors tank fluid onto tank item stacks as data components so the contents can be shown. On
 * each server player tick, update runs on every inventory slot, on the slots of any open
 * non-inventory menu and on the carried stack. It copies the shared channel's chambers into the
 * display components. Channel-locked stacks drop those components, since their fluid lives in the
 * local ones, and creative stacks are skipped. fluid() reads back whichever component applies.
 */
package prisaro.tank;

import prisaro.registry.DfmDataComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class TankItemDisplay {
    private TankItemDisplay() {}

    public static FluidStack fluid(ItemStack stack, TankKind kind, int chamber) {
        if (kind.creative()) return TankItemFluidHandler.creativeFluid(stack);
        boolean local = DimensionalTankItem.channelLocked(stack);
        // Chamber 0 maps to the A component and any other chamber maps to B.
        DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> component = local
                ? chamber == 0 ? DfmDataComponents.TANK_LOCAL_A : DfmDataComponents.TANK_LOCAL_B
                : chamber == 0 ? DfmDataComponents.TANK_DISPLAY_A : DfmDataComponents.TANK_DISPLAY_B;
        // Returns a copy so callers can change it without altering the stack.
        return stack.getOrDefault(component.get(), SimpleFluidContent.EMPTY).copy();
    }

    public static void update(ItemStack stack, MinecraftServer server) {
        if (!(stack.getItem() instanceof DimensionalTankItem item) || item.kind().creative()) return;
        if (DimensionalTankItem.channelLocked(stack)) {
            stack.remove(DfmDataComponents.TANK_DISPLAY_A.get());
            stack.remove(DfmDataComponents.TANK_DISPLAY_B.get());
            return;
        }
        // Looking up a code that has no channel yet creates an empty one in the saved map.
        TankChannels.Channel channel = TankChannels.get(server).channel(
                item.kind(),
                stack.getOrDefault(DfmDataComponents.TANK_CODE.get(), TankCode.DEFAULT)
        );
        for (int i = 0; i < item.kind().chambers(); i++) {
            DataComponentType<SimpleFluidContent> component = i == 0
                    ? DfmDataComponents.TANK_DISPLAY_A.get()
                    : DfmDataComponents.TANK_DISPLAY_B.get();
            SimpleFluidContent next = SimpleFluidContent.copyOf(channel.get(i));
            // Only touch the stack when the mirrored channel content changed
            if (!next.equals(stack.getOrDefault(component, SimpleFluidContent.EMPTY))) {
                // Empty content is removed rather than stored, so an emptied channel leaves no
                // display component.
                if (next.isEmpty()) stack.remove(component);
                else stack.set(component, next);
            }
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.level().getServer();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            update(player.getInventory().getItem(i), server);
        }
        // The player's own inventory menu is skipped here because the loop above already covered
        // those stacks.
        if (player.containerMenu != player.inventoryMenu) {
            for (Slot slot : player.containerMenu.slots) {
                update(slot.getItem(), server);
            }
        }
        update(player.containerMenu.getCarried(), server);
    }
}

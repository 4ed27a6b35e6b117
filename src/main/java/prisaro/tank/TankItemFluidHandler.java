/*
 * Builds the fluid capability for tank item stacks in three forms. Creative stacks get an endless
 * source, channel-locked stacks keep chamber 0 in a component on the stack itself, and other
 * stacks act on chamber 0 of the shared channel named by their code. Stack-backed handlers write
 * by exchanging the item through its ItemAccess inside the caller's transaction, so a rollback
 * undoes them. The shared form wraps a chamber handler with a journal that snapshots and restores
 * the channel. Off the server thread, non-creative stacks get no handler.
 */
package prisaro.tank;

import prisaro.machine.transfer.Transfer;
import prisaro.registry.DfmDataComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

public final class TankItemFluidHandler {
    private TankItemFluidHandler() {}

    /**
     * Reports the stored fluid at full creative capacity, whatever amount the component holds.
     */
    public static FluidStack creativeFluid(ItemStack stack) {
        SimpleFluidContent content = stack.get(DfmDataComponents.CREATIVE_TANK_FLUID.get());
        return content == null || content.isEmpty()
                ? FluidStack.EMPTY
                : content.copy().copyWithAmount(TankKind.CREATIVE.capacity());
    }

    public static @Nullable ResourceHandler<FluidResource> forAccess(ItemAccess access, TankKind kind) {
        if (kind.creative()) return new Creative(access);
        // Shared channels are only reachable on the server thread
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Returns null, meaning no capability, on clients or other threads.
        if (server == null || !server.isSameThread()) return null;
        ItemStack stack = access.getResource().toStack();
        if (DimensionalTankItem.channelLocked(stack)) return new Local(access);
        TankChannels.Channel channel = TankChannels.get(server).channel(
                kind,
                stack.getOrDefault(DfmDataComponents.TANK_CODE.get(), TankCode.DEFAULT)
        );
        // The snapshot copies chamber 0, and restoring goes through set, which bumps the version
        // and marks the saved data dirty.
        Transfer.Journal<FluidStack> journal = new Transfer.Journal<>(
                () -> channel.get(0).copy(),
                saved -> channel.set(0, saved)
        );
        // The supplier always returns this same channel, resolved once when the handler is built.
        return Transfer.exposeFluids(new ChamberFluidHandler(() -> channel, 0, true, true), journal);
    }

    private record Local(ItemAccess access) implements ResourceHandler<FluidResource> {
        private FluidStack stored() {
            SimpleFluidContent fluid = access.getResource().toStack().get(DfmDataComponents.TANK_LOCAL_A.get());
            return fluid == null ? FluidStack.EMPTY : fluid.copy();
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public FluidResource getResource(int index) {
            return FluidResource.of(stored());
        }

        @Override
        public long getAmountAsLong(int index) {
            return stored().getAmount();
        }

        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            // The capacity is fixed and does not depend on the resource asked about.
            return TankKind.CHAMBER_CAPACITY;
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            return index == 0;
        }

        private boolean replace(FluidStack fluid, TransactionContext transaction) {
            ItemResource next = access.getResource()
                    .with(DfmDataComponents.TANK_LOCAL_A.get(), SimpleFluidContent.copyOf(fluid));
            // Succeeds only if the access swaps exactly one item for the updated one.
            return access.exchange(next, 1, transaction) == 1;
        }

        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            FluidStack fluid = stored();
            if (index != 0 || resource.isEmpty() || amount <= 0
                    || (!fluid.isEmpty() && !resource.matches(fluid))) return 0;
            // Limited by free space: with 300 free and 1000 asked, 300 moves; a full or overfilled
            // chamber moves 0.
            int moved = Math.min(amount, Math.max(0, TankKind.CHAMBER_CAPACITY - fluid.getAmount()));
            return moved > 0 && replace(resource.toStack(fluid.getAmount() + moved), transaction) ? moved : 0;
        }

        @Override
        public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            FluidStack fluid = stored();
            if (index != 0 || resource.isEmpty() || amount <= 0 || !resource.matches(fluid)) return 0;
            int moved = Math.min(amount, fluid.getAmount());
            // Extracting everything writes empty content, so the stack then reads as
            // FluidStack.EMPTY.
            return moved > 0 && replace(fluid.copyWithAmount(fluid.getAmount() - moved), transaction) ? moved : 0;
        }
    }

    private record Creative(ItemAccess access) implements ResourceHandler<FluidResource> {
        private FluidStack stored() {
            return creativeFluid(access.getResource().toStack());
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public FluidResource getResource(int index) {
            return FluidResource.of(stored());
        }

        @Override
        public long getAmountAsLong(int index) {
            return stored().getAmount();
        }

        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            return TankKind.CREATIVE.capacity();
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            return true;
        }

        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            // The first inserted fluid sets the creative source; everything is accepted
            if (index != 0 || resource.isEmpty() || amount <= 0 || !stored().isEmpty()) return 0;
            // Only one unit is stored, because creativeFluid always scales the fluid up to full
            // capacity.
            ItemResource filled = access.getResource().with(
                    DfmDataComponents.CREATIVE_TANK_FLUID.get(),
                    SimpleFluidContent.copyOf(resource.toStack(1))
            );
            // Reports the whole requested amount as accepted once the exchange succeeds.
            return access.exchange(filled, 1, transaction) == 1 ? amount : 0;
        }

        @Override
        public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            // Infinite source: extraction never depletes the stored fluid
            return index == 0 && amount > 0 && !resource.isEmpty() && resource.matches(stored()) ? amount : 0;
        }
    }
}

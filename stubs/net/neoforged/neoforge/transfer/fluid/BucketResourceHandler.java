// Stand-in for NeoForge's fluid handler of vanilla buckets (host API); the launcher registers it for bucket items.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * The fluid in one bucket of the access: an empty bucket takes exactly one bucket of a fluid that
 * has a bucket item, a filled one gives exactly its bucket; the item is exchanged through the access.
 */
public final class BucketResourceHandler implements ResourceHandler<FluidResource> {
    private static final int BUCKET = 1000;

    private final ItemAccess access;

    public BucketResourceHandler(ItemAccess access) {
        this.access = access;
    }

    private Fluid content() {
        return access.getResource().getItem() instanceof BucketItem bucket ? bucket.getContent() : Fluids.EMPTY;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        Fluid fluid = content();
        return fluid == Fluids.EMPTY ? FluidResource.EMPTY : FluidResource.of(new FluidStack(fluid, BUCKET));
    }

    @Override
    public long getAmountAsLong(int index) {
        return content() == Fluids.EMPTY || access.getAmount() <= 0 ? 0 : BUCKET;
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return BUCKET;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        // Only a plain fluid (no components) that has a bucket item fits into a bucket.
        return !resource.isEmpty() && resource.getFluid().getBucket() instanceof BucketItem
                && resource.equals(FluidResource.of(new FluidStack(resource.getFluid(), BUCKET)));
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (index != 0 || amount < BUCKET || !isValid(index, resource) || access.getResource().getItem() != Items.BUCKET) {
            return 0;
        }
        Item filled = resource.getFluid().getBucket();
        return access.exchange(ItemResource.of(filled), 1, transaction) == 1 ? BUCKET : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (index != 0 || amount < BUCKET || resource.isEmpty() || !resource.equals(getResource(0))) {
            return 0;
        }
        return access.exchange(ItemResource.of(Items.BUCKET), 1, transaction) == 1 ? BUCKET : 0;
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.fluids.SimpleFluidContent (host API), written from the mod's callers.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** An immutable fluid content for data components, with value equality. */
public final class SimpleFluidContent {
    public static final SimpleFluidContent EMPTY = new SimpleFluidContent(FluidStack.EMPTY);
    public static final Codec<SimpleFluidContent> CODEC =
            FluidStack.OPTIONAL_CODEC.xmap(SimpleFluidContent::copyOf, SimpleFluidContent::copy);
    /**
     * This codec goes through CODEC, written as NBT, on any ByteBuf. NeoForge's STREAM_CODEC
     * instead maps FluidStack.OPTIONAL_STREAM_CODEC over a RegistryFriendlyByteBuf, so the bytes
     * differ.
     */
    public static final StreamCodec<ByteBuf, SimpleFluidContent> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    private final FluidStack fluid;

    private SimpleFluidContent(FluidStack fluid) {
        this.fluid = fluid;
    }

    public static SimpleFluidContent copyOf(FluidStack fluid) {
        return fluid.isEmpty() ? EMPTY : new SimpleFluidContent(fluid.copy());
    }

    public FluidStack copy() {
        return fluid.copy();
    }

    public boolean isEmpty() {
        return fluid.isEmpty();
    }

    public int getAmount() {
        return fluid.getAmount();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SimpleFluidContent content && FluidStack.matches(fluid, content.fluid);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : 31 * (31 * fluid.getFluid().hashCode() + fluid.getAmount()) + fluid.getComponentsPatch().hashCode();
    }

    @Override
    public String toString() {
        return "SimpleFluidContent[" + fluid + "]";
    }
}

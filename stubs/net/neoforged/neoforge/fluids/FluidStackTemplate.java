// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidStackTemplate (host API), written from the mod's callers.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.material.Fluid;

/** A recipe's description of a fluid stack: fluid, amount and components; {@link #create} makes the stack. */
public record FluidStackTemplate(Holder<Fluid> fluid, int amount, DataComponentPatch components) {
    public static final Codec<FluidStackTemplate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.FLUID.holderByNameCodec().fieldOf("id").forGetter(FluidStackTemplate::fluid),
            ExtraCodecs.POSITIVE_INT.fieldOf("amount").forGetter(FluidStackTemplate::amount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(FluidStackTemplate::components)
    ).apply(instance, FluidStackTemplate::new));
    public static final StreamCodec<ByteBuf, FluidStackTemplate> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    public FluidStack create() {
        return new FluidStack(fluid.value(), amount, components);
    }
}

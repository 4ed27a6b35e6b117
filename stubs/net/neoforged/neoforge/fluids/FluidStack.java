// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidStack (host API), written from the mod's callers.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * An amount (mB) of a fluid with data components. Every stack is treated as a value: the mod
 * never changes one, so this stand-in keeps them immutable.
 */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0, DataComponentPatch.EMPTY);

    /**
     * Both codecs use these fields, so OPTIONAL_CODEC writes the empty stack as id minecraft:empty
     * with amount 0 and cannot read an empty map. NeoForge's OPTIONAL_CODEC writes the empty stack
     * as an empty map and reads an empty map back as EMPTY.
     */
    private static final MapCodec<FluidStack> FIELDS = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(FluidStack::getComponentsPatch)
    ).apply(instance, FluidStack::new));
    /** A non-empty stack; an empty one fails to encode and to decode. */
    public static final Codec<FluidStack> CODEC = FIELDS.codec().validate(
            stack -> stack.isEmpty() ? DataResult.error(() -> "Empty fluid stack") : DataResult.success(stack));
    /** Any stack, the empty one included. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = FIELDS.codec();

    private final Fluid fluid;
    private final int amount;
    private final DataComponentPatch components;

    public FluidStack(Fluid fluid, int amount, DataComponentPatch components) {
        this.fluid = fluid;
        this.amount = amount;
        this.components = components;
    }

    public FluidStack(Fluid fluid, int amount) {
        this(fluid, amount, DataComponentPatch.EMPTY);
    }

    public FluidStack(Holder<Fluid> fluid, int amount) {
        this(fluid.value(), amount);
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public DataComponentPatch getComponentsPatch() {
        return components;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && fluid.builtInRegistryHolder().is(tag);
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount, components);
    }

    public FluidStack copyWithAmount(int newAmount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, newAmount, components);
    }

    public Component getHoverName() {
        return getFluid().getFluidType().getDescription();
    }

    /** Same fluid, amount and components. */
    public static boolean matches(FluidStack first, FluidStack second) {
        return first.getAmount() == second.getAmount() && isSameFluidSameComponents(first, second);
    }

    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid()
                && (first.isEmpty() || first.components.equals(second.components));
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(getFluid()) + (components.isEmpty() ? "" : " " + components);
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterFluidModelsEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.core.Holder;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fluid model registration on the mod bus; the stand-in bakes no fluid models, so registrations are only kept. */
public class RegisterFluidModelsEvent extends Event implements IModBusEvent {
    private final Map<Fluid, FluidModel.Unbaked> models = new LinkedHashMap<>();

    @SafeVarargs
    public final void register(FluidModel.Unbaked model, Holder<? extends Fluid>... fluids) {
        for (Holder<? extends Fluid> fluid : fluids) models.put(fluid.value(), model);
    }

    public Map<Fluid, FluidModel.Unbaked> getModels() {
        return models;
    }
}

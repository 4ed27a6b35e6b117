// Stand-in for Minecraft's net.minecraft.client.model.object.boat.BoatModel (client models), written from the mod's callers.
package net.minecraft.client.model.object.boat;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class BoatModel {
    private BoatModel() {
    }

    public static LayerDefinition createBoatModel() {
        return new LayerDefinition();
    }

    public static LayerDefinition createChestBoatModel() {
        return new LayerDefinition();
    }
}

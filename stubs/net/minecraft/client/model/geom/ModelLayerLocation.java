// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayerLocation (client models), written from the mod's callers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}

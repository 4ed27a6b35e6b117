// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.LayerDefinition (client models), written from the mod's callers.
package net.minecraft.client.model.geom.builders;

/** The parts of an entity model; the stand-in keeps none. */
public class LayerDefinition {
}

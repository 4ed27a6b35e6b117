// Stand-in for NeoForge's net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.neoforged.bus.api.Event;

/** Fired on the game bus so mods can submit their own level geometry for a frame. */
public class SubmitCustomGeometryEvent extends Event {
    private final PoseStack poseStack;
    private final SubmitNodeCollector collector;

    public SubmitCustomGeometryEvent(PoseStack poseStack, SubmitNodeCollector collector) {
        this.poseStack = poseStack;
        this.collector = collector;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return collector;
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer (client rendering), written from the mod's callers.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The block-breaking overlay drawn over a model. */
    public static final class CrumblingOverlay {
    }
}

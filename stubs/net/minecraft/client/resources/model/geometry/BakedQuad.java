// Stand-in for Minecraft's net.minecraft.client.resources.model.geometry.BakedQuad (client models), written from the mod's callers.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** A baked quad: four corners with packed texture coordinates (see UVPair), its face and material. */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction, MaterialInfo materialInfo,
        int[] bakedNormals, int[] bakedColors) {

    public Vector3fc position(int corner) {
        return switch (corner) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(corner);
        };
    }

    public long packedUV(int corner) {
        return switch (corner) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(corner);
        };
    }

    public record MaterialInfo(TextureAtlasSprite sprite, RenderType layer, RenderType itemRenderType,
            RenderType itemGlintRenderType, RenderType itemGlintSpecialRenderType, int tintIndex,
            @Nullable Direction shadeDirectionOverride, int lightEmission, boolean ambientOcclusion) {
    }
}

/*
 * Replaces each configured face of a single-part block model with four quadrant quads, each
 * textured by a variant sprite picked from same-block neighbours. collectParts runs per render and
 * only indexes a precomputed [face][quarter][variant] table. quads() bakes that table lazily and
 * rebakes it when the delegate hands back a different part object. bake/quarter build each
 * quadrant by re-mapping the original quad's positions and UVs into one 8x8 region of the variant
 * sprite. Part then serves these quads per face and delegates everything else.
 */
package prisaro.client.render;

import prisaro.content.DfmStateProperties;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Wraps a block model with connected textures: each quarter-quad samples the plain,
 * {@code _h} / {@code _v} / {@code _center} / {@code _corner} sprite according to its
 * corner's neighbor connectivity. Formed blocks keep the original model.
 */
@SuppressWarnings({"deprecation", "unused"})
public final class ConnectedTextureModel extends DelegateBlockStateModel {

    // Indexed by the variant constants below; the suffix is appended to the texture name in bake.
    private static final String[] SUFFIXES = {"", "_h", "_v", "_center", "_corner"};
    private static final int PLAIN = 0, OPEN_H = 1, OPEN_V = 2, CENTER = 3, CORNER = 4;

    private final Block block;
    private final Map<Direction, Identifier> textures;
    // When false, vertical neighbours never connect, and in bake the variants above OPEN_H use the
    // plain texture.
    private final boolean vertical;
    // Volatile so the unsynchronized fast path in quads() sees a fully published table together
    // with quadsFrom.
    private volatile BakedQuad[][][] quads;
    private volatile BlockStateModelPart quadsFrom;

    public ConnectedTextureModel(BlockStateModel original, Block block,
                                 Map<Direction, Identifier> textures, boolean vertical) {
        super(original);
        this.block = block;
        // Stored as an EnumMap, so bake iterates faces in Direction order.
        this.textures = new EnumMap<>(textures);
        this.vertical = vertical;
    }

    /** Direction in which the texture's U axis runs on each face. */
    private static Direction uDirection(Direction face) {
        return switch (face) {
            case NORTH -> Direction.WEST;
            case SOUTH, UP, DOWN -> Direction.EAST;
            case WEST -> Direction.SOUTH;
            case EAST -> Direction.NORTH;
        };
    }

    // On side faces V runs downward; on up and down it runs south and north respectively.
    private static Direction vDirection(Direction face) {
        return switch (face) {
            case UP -> Direction.SOUTH;
            case DOWN -> Direction.NORTH;
            default -> Direction.DOWN;
        };
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state,
                             RandomSource random, List<BlockStateModelPart> parts) {
        // Records where the delegate's parts start, so only those parts are inspected and
        // replaced.
        int start = parts.size();
        super.collectParts(level, pos, state, random, parts);
        // Formed blocks, and delegates yielding zero or several parts, keep the original model
        // untouched.
        if ((state.hasProperty(DfmStateProperties.FORMED) && state.getValue(DfmStateProperties.FORMED))
                || parts.size() - start != 1) {
            return;
        }
        BlockStateModelPart original = parts.get(start);
        BakedQuad[][][] all = quads(original);
        List<BakedQuad>[] faces = new List[Direction.values().length];
        for (Direction face : Direction.values()) {
            // A null [0][0] entry means bake skipped this face because it was not a single quad.
            if (!textures.containsKey(face) || all[face.ordinal()][0][0] == null) {
                continue;
            }
            Direction u = uDirection(face);
            Direction v = vDirection(face);
            BakedQuad[] quarters = new BakedQuad[4];
            for (int quarter = 0; quarter < 4; quarter++) {
                // Quarter bit 0 picks the +U half and bit 1 the +V half, matching the (quarter &
                // 1) * 8 and (quarter >> 1) * 8 offsets in bake.
                Direction horizontal = (quarter & 1) == 0 ? u.getOpposite() : u;
                Direction verticalDir = (quarter & 2) == 0 ? v.getOpposite() : v;
                boolean horizontalConnects = connects(level, pos, pos.relative(horizontal), face);
                boolean verticalConnects = vertical && connects(level, pos, pos.relative(verticalDir), face);
                int variant;
                if (horizontalConnects && verticalConnects) {
                    // With both sides connected, the diagonal neighbour decides between a fully
                    // interior quadrant (CENTER) and an inner corner (CORNER).
                    variant = connects(level, pos, pos.relative(horizontal).relative(verticalDir), face)
                            ? CENTER : CORNER;
                } else {
                    // For example, a quadrant whose horizontal neighbour connects while its
                    // vertical one does not gets OPEN_H.
                    variant = horizontalConnects ? OPEN_H : verticalConnects ? OPEN_V : PLAIN;
                }
                quarters[quarter] = all[face.ordinal()][quarter][variant];
            }
            faces[face.ordinal()] = List.of(quarters);
        }
        // Faces left null in the array fall back to the original quads inside Part.
        parts.set(start, new Part(original, faces));
    }

    private boolean connects(BlockAndTintGetter level, BlockPos self, BlockPos other, Direction face) {
        BlockState state = level.getBlockState(other);
        // Formed neighbours never connect, so formed structures break the texture seams.
        return state.is(block)
                && (!state.hasProperty(DfmStateProperties.FORMED) || !state.getValue(DfmStateProperties.FORMED))
                // The neighbour's matching face must not be covered by the same block.
                && !level.getBlockState(other.relative(face)).is(block);
    }

    // faces is indexed by Direction ordinal; null entries and the direction-less quad list come
    // from the original part.
    private record Part(BlockStateModelPart original, @Nullable List<BakedQuad>[] faces) implements BlockStateModelPart {
        @Override
        public List<BakedQuad> getQuads(@Nullable Direction direction) {
            return direction == null || faces[direction.ordinal()] == null
                    ? original.getQuads(direction)
                    : faces[direction.ordinal()];
        }

        @Override
        public boolean useAmbientOcclusion() {
            return original.useAmbientOcclusion();
        }

        @Override
        public Material.Baked particleMaterial() {
            return original.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return original.materialFlags();
        }
    }

    /** [face][quarter][variant] quads, rebaked when the wrapped part changes. */
    private BakedQuad[][][] quads(BlockStateModelPart original) {
        // The lock-free fast path reuses the table only when the cached part is the very same
        // object.
        BakedQuad[][][] built = quads;
        if (built != null && quadsFrom == original) {
            return built;
        }
        // Rechecks under the lock so concurrent callers do not both bake for the same part.
        synchronized (this) {
            built = quads;
            if (built == null || quadsFrom != original) {
                built = bake(original);
                quads = built;
                quadsFrom = original;
            }
            return built;
        }
    }

    private BakedQuad[][][] bake(BlockStateModelPart original) {
        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        // Entries for faces without a texture or with more than one quad stay null, which
        // collectParts checks.
        BakedQuad[][][] result = new BakedQuad[6][4][SUFFIXES.length];
        for (Map.Entry<Direction, Identifier> entry : textures.entrySet()) {
            Direction face = entry.getKey();
            List<BakedQuad> faceQuads = original.getQuads(face);
            if (faceQuads.size() != 1) {
                continue; // only faces made of a single quad are split.
            }
            BakedQuad full = faceQuads.getFirst();
            for (int variant = 0; variant < SUFFIXES.length; variant++) {
                // Example: with vertical false, CENTER (3) maps to texture 0, so its slot holds
                // the plain sprite split into quadrants.
                int texture = vertical || variant <= OPEN_H ? variant : PLAIN;
                Identifier id = entry.getValue();
                if (texture > PLAIN) {
                    // Keeps only the last path segment, so "block/x/stone" becomes
                    // "block/parts/connected/stone_h" for OPEN_H.
                    String name = id.getPath().substring(id.getPath().lastIndexOf('/') + 1);
                    id = id.withPath("block/parts/connected/" + name + SUFFIXES[texture]);
                }
                TextureAtlasSprite sprite = atlas.getSprite(id);
                for (int quarter = 0; quarter < 4; quarter++) {
                    result[face.ordinal()][quarter][variant] =
                            quarter(full, sprite, (quarter & 1) * 8, (quarter >> 1) * 8);
                }
            }
        }
        return result;
    }

    /** Rebuilds one 8x8 quadrant of {@code full}, re-sampling its region of {@code sprite}. */
    private static BakedQuad quarter(BakedQuad full, TextureAtlasSprite sprite, float u0, float v0) {
        TextureAtlasSprite base = full.materialInfo().sprite();
        float[] s = new float[4];
        float[] t = new float[4];
        for (int i = 0; i < 4; i++) {
            // Converts each vertex's atlas UV into a 0..16 position within the original sprite,
            // e.g. a U at the sprite's right edge becomes 16.
            s[i] = local(UVPair.unpackU(full.packedUV(i)), base.getU0(), base.getU1());
            t[i] = local(UVPair.unpackV(full.packedUV(i)), base.getV0(), base.getV1());
        }
        // The quad's corners found by texture position, so the quadrant is interpolated
        // between real corners.
        Vector3fc p00 = corner(full, s, t, 0, 0);
        // If no vertex sits exactly at a corner, as with cropped UVs, corner() falls back to
        // vertex 0.
        Vector3fc p10 = corner(full, s, t, 16, 0);
        Vector3fc p01 = corner(full, s, t, 0, 16);

        Vector3f[] positions = new Vector3f[4];
        long[] uvs = new long[4];
        for (int i = 0; i < 4; i++) {
            float su = u0 + s[i] / 2; // [0,16] within the texture's own frame ...
            float tv = v0 + t[i] / 2; // ... remapped to this quadrant.
            // Interpolates linearly from p00 along both texture edges; for quarter 1 (u0 = 8), a
            // vertex at s = 16 stays on the p10 edge, while s = 0 lands halfway along it.
            positions[i] = new Vector3f(p10).sub(p00).mul(su / 16)
                    .add(new Vector3f(p01).sub(p00).mul(tv / 16))
                    .add(p00);
            // Samples the same fraction of the variant sprite, so each quadrant shows the matching
            // quarter of its variant texture.
            uvs[i] = UVPair.pack(sprite.getU(su / 16), sprite.getV(tv / 16));
        }
        BakedQuad.MaterialInfo info = full.materialInfo();
        // Copies the original material, changing only the sprite.
        BakedQuad.MaterialInfo material = new BakedQuad.MaterialInfo(sprite, info.layer(),
                info.itemRenderType(), info.itemGlintRenderType(), info.itemGlintSpecialRenderType(),
                info.tintIndex(), info.shadeDirectionOverride(), info.lightEmission(), info.ambientOcclusion());
        return new BakedQuad(positions[0], positions[1], positions[2], positions[3],
                uvs[0], uvs[1], uvs[2], uvs[3], full.direction(), material, full.bakedNormals(), full.bakedColors());
    }

    private static float local(float value, float min, float max) {
        // Rounds to whole texture units so the exact equality tests in corner() can match.
        return Math.round((value - min) / (max - min) * 16);
    }

    private static Vector3fc corner(BakedQuad quad, float[] s, float[] t, float cs, float ct) {
        for (int i = 0; i < 4; i++) {
            if (s[i] == cs && t[i] == ct) {
                return quad.position(i);
            }
        }
        return quad.position(0);
    }
}

/*
 * Draws coloured overlays on the outer faces of a miner structure. For each port face it unpacks
 * that face's look from a packed int and reads its colour from a parallel array, then places quads
 * just outside the face after rotating the face's offset into the structure's front layout. Look
 * textures are painted at runtime as 8x8 images, and the frame uses a 1x1 white image; each is
 * registered with the texture manager on first use and cached afterwards. The frame is tinted per
 * vertex with the node colour.
 */
package prisaro.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import prisaro.PrisaRo;
import prisaro.machine.side.SideRoute;
import prisaro.miner.MinerLayout;
import prisaro.miner.MinerPorts;
import prisaro.miner.MinerStructure;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/**
 * Draws the miner's side port overlays and node colour frames.
 */
public final class MinerPortRenderer {
    /**
     * Each string is one texture row and each letter picks a shade in shade(). The letters form
     * rings from the border (A, B) inward to the centre (G).
     */
    private static final String[] PATTERN = {
            "ABBBBBBA", "BCDDDDCB", "BDEFFEDB", "BDFGGFDB", "BDFGGFDB", "BDEFFEDB", "BCDDDDCB", "ABBBBBBA"
    };
    /**
     * Masked to RGB because mix() and abgr() work on 24-bit colours and add their own alpha.
     */
    private static final int ENERGY = SideRoute.ENERGY_INPUT.color() & 0xffffff;
    private static final int OUTPUT = 0xf08a24;
    private static final int MATTER = 0xa05cf0;
    /**
     * Pushes each quad 1/64 block out past the face, so it sits just in front of the block
     * surface.
     */
    private static final float OFFSET = 1.0F / 64F;
    /** Half-size of the port overlay quad. */
    private static final float HALF = 0.25F;
    private static final float PIXEL = 1.0F / 16.0F;

    /** Half-size of the outer edge of the node colour frame. */
    private static final float FRAME = 5.0F / 16.0F;
    /**
     * Null until white() first runs, after which it keeps the registered identifier.
     */
    private static Identifier white;
    private static final Map<MinerPorts.Look, Identifier> TEXTURES = new EnumMap<>(MinerPorts.Look.class);

    private MinerPortRenderer() {
    }

    /**
     * looks packs one look per face; nodeColors is indexed by face ordinal. A short array, or an
     * entry of 0, means that face gets no frame.
     */
    public static void render(final PoseStack pose, final SubmitNodeCollector collector,
                              final int looks, final int[] nodeColors,
                              final Direction front, final int light) {
        final MinerLayout.Front layout = MinerStructure.toFront(front);
        for (final MinerPorts.Face face : MinerPorts.Face.VALUES) {
            final MinerPorts.Look look = MinerPorts.unpackLook(looks, face);
            final int color = face.ordinal() < nodeColors.length
                    ? nodeColors[face.ordinal()] : 0;
            if (look == MinerPorts.Look.NONE && color == 0) {
                continue;
            }
            final int[] base = face.baseOffset();
            // rotated[0] is the x offset and rotated[1] is the z offset in the rotated layout.
            final int[] rotated = MinerLayout.rotate(base[0], base[2], layout);
            final Direction normal = face.outward(layout);
            final float sx = normal.getStepX();
            final float sz = normal.getStepZ();
            // With an east normal (sx = 1) and rotated x = 2, cx = 2 + 0.5 + 0.515625 = 3.015625.
            final float cx = rotated[0] + 0.5F + sx * (0.5F + OFFSET);
            final float cy = 0.5F;
            final float cz = rotated[1] + 0.5F + sz * (0.5F + OFFSET);
            // (sz, -sx) is the outward normal turned a quarter-turn in the horizontal plane. For
            // an east normal (1, 0), u becomes (0, -1), the in-face width axis.
            final float ux = sz;
            final float uz = -sx;

            // The look texture covers the centre of the face; the node colour is drawn as a
            // vertex-tinted white frame around it.
            if (look != MinerPorts.Look.NONE) {
                // A white tint leaves the painted texture colours unchanged.
                collector.submitCustomGeometry(pose, RenderTypes.entityCutout(texture(look)), (transform, consumer) ->
                        quad(consumer, transform, cx, cy, cz, ux, uz, -HALF, HALF,
                                -HALF, HALF, sx, sz, 0xffffffff, light));
            }
            if (color != 0) {
                // The frame is four strips between the inner half-size 0.25 and the outer 0.3125,
                // one pixel wide. The top and bottom strips span the full width, while the side
                // strips span only -i..i so the corners are not drawn twice.
                final float r = FRAME;
                final float i = HALF;
                collector.submitCustomGeometry(pose, RenderTypes.entityCutout(white()), (transform, consumer) -> {
                    quad(consumer, transform, cx, cy, cz, ux, uz, -r, r, i, r, sx, sz, color, light);
                    quad(consumer, transform, cx, cy, cz, ux, uz, -r, r, -r, -i, sx, sz, color, light);
                    quad(consumer, transform, cx, cy, cz, ux, uz, -r, -i, -i, i, sx, sz, color, light);
                    quad(consumer, transform, cx, cy, cz, ux, uz, i, r, -i, i, sx, sz, color, light);
                });
            }
        }
    }

    /**
     * t offsets run along the width axis (ux, uz) and v offsets are vertical. The four vertices go
     * top-left, bottom-left, bottom-right, top-right, mapping the full 0..1 UV range.
     */
    private static void quad(final VertexConsumer consumer, final PoseStack.Pose pose,
                             final float cx, final float cy, final float cz,
                             final float ux, final float uz,
                             final float tmin, final float tmax, final float vmin, final float vmax,
                             final float nx, final float nz, final int color, final int light) {
        vertex(consumer, pose, cx + ux * tmin, cy + vmax, cz + uz * tmin, 0.0F, 0.0F, nx, nz, color, light);
        vertex(consumer, pose, cx + ux * tmin, cy + vmin, cz + uz * tmin, 0.0F, 1.0F, nx, nz, color, light);
        vertex(consumer, pose, cx + ux * tmax, cy + vmin, cz + uz * tmax, 1.0F, 1.0F, nx, nz, color, light);
        vertex(consumer, pose, cx + ux * tmax, cy + vmax, cz + uz * tmax, 1.0F, 0.0F, nx, nz, color, light);
    }

    private static void vertex(final VertexConsumer consumer, final PoseStack.Pose pose,
                               final float x, final float y, final float z,
                               final float u, final float v, final float nx, final float nz,
                               final int color, final int light) {
        // Normal y is 0 because every quad stands on a vertical face.
        consumer.addVertex(pose, x, y, z).setColor(color).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, 0.0F, nz);
    }

    private static Identifier white() {
        if (white == null) {
            // A single opaque white pixel, so the vertex colour alone sets the frame's colour.
            final NativeImage image = new NativeImage(1, 1, true);
            image.setPixelABGR(0, 0, 0xffffffff);
            white = PrisaRo.id("dynamic/miner_port_frame");
            Minecraft.getInstance().getTextureManager().register(white,
                    new DynamicTexture(white::toString, image));
        }
        return white;
    }

    private static Identifier texture(final MinerPorts.Look look) {
        return TEXTURES.computeIfAbsent(look, value -> {
            final Identifier id = PrisaRo.id("dynamic/miner_port_" +
                    value.name().toLowerCase(Locale.ROOT));
            Minecraft.getInstance().getTextureManager().register(id,
                    new DynamicTexture(id::toString, paint(value)));
            return id;
        });
    }

    /**
     * Paints an 8x8 port texture from {@link #PATTERN}, shaded with the look's accent colour.
     */
    private static NativeImage paint(final MinerPorts.Look look) {
        // The default branch covers looks other than the three named ones: its left four columns
        // use the OUTPUT accent and its right four use MATTER.
        final NativeImage image = new NativeImage(8, 8, true);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                final int accent = switch (look) {
                    case ENERGY -> ENERGY;
                    case OUTPUT -> OUTPUT;
                    case MATTER -> MATTER;
                    default -> x < 4 ? OUTPUT : MATTER;
                };
                // Converted to ABGR because setPixelABGR expects that channel order.
                image.setPixelABGR(x, y, abgr(shade(PATTERN[y].charAt(x), accent)));
            }
        }
        return image;
    }

    /**
     * A lightens the accent toward white and B darkens it toward black. The other letters blend a
     * small share of the accent into a dark base colour.
     */
    private static int shade(final char cell, final int accent) {
        return switch (cell) {
            case 'A' -> mix(accent, 0xffffff, 0.25F);
            case 'B' -> mix(0x000000, accent, 0.75F);
            case 'C' -> mix(0x081018, accent, 0.10F);
            case 'D' -> mix(0x081018, accent, 0.18F);
            case 'E' -> mix(0x081018, accent, 0.04F);
            case 'F' -> mix(0x081018, accent, 0.10F);
            default -> mix(0x081018, accent, 0.22F);
        };
    }

    /**
     * Blends each channel linearly: amount 0 gives base and 1 gives accent. For mix(0x000000,
     * 0xf08a24, 0.75), r = round(180) = 180, g = round(103.5) = 104 and b = 27, giving 0xb4681b.
     */
    private static int mix(final int base, final int accent, final float amount) {
        final int r = Math.round(((base >> 16) & 255) * (1.0F - amount) + ((accent >> 16) & 255) * amount);
        final int g = Math.round(((base >> 8) & 255) * (1.0F - amount) + ((accent >> 8) & 255) * amount);
        final int b = Math.round((base & 255) * (1.0F - amount) + (accent & 255) * amount);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Swaps red and blue and forces full alpha, so 0xb4681b becomes 0xff1b68b4.
     */
    private static int abgr(final int rgb) {
        return 0xff000000 | ((rgb & 255) << 16) | (rgb & 0xff00) | ((rgb >> 16) & 255);
    }
}

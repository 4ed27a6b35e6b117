package prisaro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.serialization.MapCodec;

import prisaro.PrisaRo;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * {@link SpecialModelRenderer} for the guide book: draws the five part models from
 * {@code item/guide_book/<name>}, each hinged about its Z axis according to the current
 * {@link GuideBookAnimation.Pose}.
 */
public class GuideBookRenderer implements SpecialModelRenderer<GuideBookAnimation.Pose> {

    public static final Identifier ID = PrisaRo.id("guide_book");
    public static final Identifier BACK_COVER = part("back_cover");
    public static final Identifier FRONT_COVER = part("front_cover");
    public static final Identifier LEAF_1 = part("leaf_1");
    public static final Identifier LEAF_2 = part("leaf_2");
    public static final Identifier SPINE = part("spine");
    /** Half the closed book's width in pixels. */
    private static final float CLOSED_HALF_WIDTH = 4.1F;

    private static Identifier part(final String name) {
        return PrisaRo.id("item/guide_book/" + name);
    }

    /** All part models used by this renderer. */
    public static List<Identifier> models() {
        return List.of(BACK_COVER, FRONT_COVER, LEAF_1, LEAF_2, SPINE);
    }

    @Override
    public GuideBookAnimation.@Nullable Pose extractArgument(final ItemStack stack) {
        // Only play the animation for the held guide book; inventory/ground/
        // world-drop copies all resolve to the static closed pose.
        final LocalPlayer player = Minecraft.getInstance().player;
        // Compares by identity, so only the exact stacks in the player's hands animate. Equal
        // copies elsewhere, for example in the inventory, stay closed, and a book in each hand
        // shares one pose.
        final boolean held = player != null && (stack == player.getMainHandItem() || stack == player.getOffhandItem());
        return held ? GuideBookAnimation.pose() : GuideBookAnimation.Pose.CLOSED;
    }

    @Override
    public void submit(final GuideBookAnimation.@Nullable Pose argument, final PoseStack pose, final SubmitNodeCollector collector,
                       final int lightCoords, final int overlayCoords, final boolean hasFoil, final int outlineColor) {
        // A missing argument renders as the closed book.
        final GuideBookAnimation.Pose p = argument != null ? argument : GuideBookAnimation.Pose.CLOSED;

        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // Rotates about the item centre. The following shift therefore runs along the rotated X
        // axis.
        pose.rotate(Axis.XP.rotationDegrees(90.0F));
        // Shift the book by its closed half-width; the shift fades out as the cover opens.
        pose.translate(-(double) (CLOSED_HALF_WIDTH / 16.0F) * (1.0F - p.openness()), 0.0, 0.0);
        pose.translate(-0.5, -0.5, -0.5);
        // The back cover is the fixed base. Only the other parts hinge, and only the spine is
        // lowered.
        part(pose, collector, BACK_COVER, 0f, 0f, lightCoords, overlayCoords);
        part(pose, collector, FRONT_COVER, p.cover(), 0f, lightCoords, overlayCoords);
        part(pose, collector, LEAF_1, p.leaf1(), 0f, lightCoords, overlayCoords);
        part(pose, collector, LEAF_2, p.leaf2(), 0f, lightCoords, overlayCoords);
        part(pose, collector, SPINE, p.spine(), p.spineDrop(), lightCoords, overlayCoords);
        pose.popPose();
    }

    @Override
    public void getExtents(final Consumer<Vector3fc> output) {
        // The corners of the unit cube.
        for (int corner = 0; corner < 8; corner++) {
            // Bit 0 gives x, bit 1 gives y, bit 2 gives z. For example, corner 6 is (0, 1, 1).
            // Extents stay the unit cube whatever the pose.
            output.accept(new Vector3f(corner & 1, corner >> 1 & 1, corner >> 2 & 1));
        }
    }

    /**
     * Render one part model rotated about the Z axis through the item centre, lowered by
     * {@code dropPixels} pixels.
     */
    private static void part(final PoseStack pose, final SubmitNodeCollector collector, final Identifier model,
                             final float angleDeg, final float dropPixels, final int lightCoords, final int overlayCoords) {
        pose.pushPose();
        // The drop is applied before the hinge rotation, so it stays vertical in the parent frame.
        // -0.97 px is about -0.061 blocks.
        pose.translate(0.5, 0.5 + dropPixels / 16.0, 0.5);
        pose.rotate(Axis.ZP.rotationDegrees(angleDeg));
        pose.translate(-0.5, -0.5, -0.5);
        ModelRendering.render(pose, collector, ModelRendering.model(model), lightCoords, overlayCoords);
        pose.popPose();
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<GuideBookAnimation.Pose> {

        /**
         * No fields, so every decode yields the same empty Unbaked.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public SpecialModelRenderer<GuideBookAnimation.Pose> bake(final BakingContext context) {
            // The renderer holds no state. Animation state lives in GuideBookAnimation's static
            // fields.
            return new GuideBookRenderer();
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}

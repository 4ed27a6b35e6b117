/*
 * Draws up to three chamber items of an alloy smelter inside its block. render chooses marker
 * points by chamber size, moves each one through transform into the machine's facing, and asks
 * isBlockModel whether a block-like item should be stretched back to the next marker. Every item
 * is drawn between its own pushPose and popPose, so one item's translation, rotation and scale
 * never reach the next.
 */
package prisaro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import prisaro.smelter.AlloySmelterBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class SmelterRenderer implements BlockEntityRenderer<AlloySmelterBlockEntity> {
    /** Front row → middle → back row, measured in the element's own +Z-forward frame. */
    private static final Vec3 FRONT = new Vec3(6.25 / 16, 9.0 / 16, 18.0 / 64);
    private static final Vec3 MIDDLE = new Vec3(8.0 / 16, 9.0 / 16, 30.0 / 64);
    private static final Vec3 BACK = new Vec3(39.0 / 64, 9.0 / 16, 42.0 / 64);

    private static final float SCALE_XY = 3.5f / 16;
    private static final float SCALE_Z = 1f / 16;
    /** Slab-versus-slab gap when one item stacks directly on another. */
    private static final float TOUCH_GAP = 0.002f;

    public SmelterRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(AlloySmelterBlockEntity be, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        List<ItemStack> chamber = be.chamber();
        if (chamber.isEmpty()) {
            return;
        }
        // One item sits centered and two items use the front pair. From three items up, all
        // markers are used, and count caps the loop there, so further chamber entries are not
        // drawn.
        List<Vec3> markers = switch (chamber.size()) {
            case 1 -> List.of(MIDDLE);
            case 2 -> List.of(FRONT, MIDDLE);
            default -> List.of(FRONT, MIDDLE, BACK);
        };
        Direction facing = be.facing();
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        int count = Math.min(markers.size(), chamber.size());
        for (int i = 0; i < count; i++) {
            ItemStack stack = chamber.get(i);
            Vec3 position = transform(markers.get(i), facing);
            float depth = SCALE_Z;
            if (i + 1 < count && isBlockModel(items, stack, be)) {
                // Stretches the slab over the Z gap to the next marker, less TOUCH_GAP: FRONT to
                // MIDDLE is 30/64 − 18/64 = 0.1875, so the depth becomes 0.1855. The last drawn
                // item keeps SCALE_Z because nothing sits behind it.
                depth = (float) (markers.get(i + 1).z - markers.get(i).z) - TOUCH_GAP;
            }
            pose.pushPose();
            pose.translate(position.x, position.y, position.z);
            pose.mulPose(Axis.YP.rotationDegrees(-ModelRendering.blockstateY(facing)));
            // The scale shrinks toward the origin, so shift back before squashing.
            pose.translate(0.0f, 0.0f, (depth - SCALE_Z) / 2.0f);
            // With a depth of 0.1855, the shift above moves the center by (0.1855 − 0.0625)/2 ≈
            // 0.0615. The slab therefore keeps a thin item's −Z face and grows only toward +Z.
            pose.scale(SCALE_XY, SCALE_XY, depth);
            // A distinct model seed for each position.
            items.renderStatic(stack, ItemDisplayContext.NONE, light, overlay, pose, buffers,
                    be.getLevel(), (int) be.getBlockPos().asLong() + i);
            pose.popPose();
        }
    }

    private static boolean isBlockModel(ItemRenderer items, ItemStack stack, AlloySmelterBlockEntity be) {
        BakedModel model = items.getModel(stack, be.getLevel(), null, 0);
        return model.isGui3d();
    }

    /** Rotates a marker defined toward +Z into the machine's facing direction. */
    static Vec3 transform(Vec3 v, Direction facing) {
        // Turns the marker about the block's vertical center line: SOUTH is a half turn, and WEST
        // and EAST are quarter turns. For example, FRONT facing SOUTH becomes (0.609, 0.5625,
        // 0.719). Any other facing returns the marker unchanged.
        return switch (facing) {
            case SOUTH -> new Vec3(1 - v.x, v.y, 1 - v.z);
            case WEST -> new Vec3(v.z, v.y, 1 - v.x);
            case EAST -> new Vec3(1 - v.z, v.y, v.x);
            default -> v;
        };
    }
}

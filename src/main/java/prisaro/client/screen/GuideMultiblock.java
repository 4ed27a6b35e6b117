/*
 * Draws the miner structure guide's 3D viewer and its part legend, keeping all view state in
 * static fields that both element types share. Viewer.render advances the yaw by the elapsed time
 * and hands a snapshot of the state to GuideStructureRenderer. It then draws three buttons, and
 * click() recomputes their hit boxes with the same arithmetic. PartList.render sets highlight to
 * the hovered row and marks listDrawn. endFrame drops a stale highlight when no legend was drawn,
 * and reset zeroes the frame clock so the next frame adds no rotation.
 */
package prisaro.client.screen;

import prisaro.miner.MinerLayout;
import prisaro.miner.MinerStructure;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

/**
 * The miner chapter's interactive 3D view of the structure, with its control row and the part
 * legend. {@link #highlight} is shared state — the legend sets it while a part is hovered, the
 * renderer highlights that part.
 */
final class GuideMultiblock
{
	private static final int VIEW_HEIGHT = 130;
	private static final int WINDOW = 0xFF343442;
	private static final int WINDOW_EDGE = 0xFF22232F;
	private static final int WINDOW_TEXT = 0xFFB5AEB8;
	private static final int BUTTON_H = 14;

	/**
	 * Angles are in degrees. They are static, so they survive the new Viewer instances that
	 * elements() creates. drag() keeps pitch within -10..85.
	 */
	private static float yaw = 35;
	private static float pitch = 28;
	private static boolean autoRotate = true;
	private static boolean formed;
	/**
	 * Cycles through 0..3 in click().
	 */
	private static int layer;            // 0 = all layers
	/**
	 * Zero means no previous frame is known, so render skips rotation on that frame.
	 */
	private static long lastFrame;
	private static MinerLayout.Part highlight;
	/**
	 * Set by PartList.render and cleared by endFrame, so it covers one frame only.
	 */
	private static boolean listDrawn;

	private GuideMultiblock()
	{
	}

	/** The viewer block on the miner chapter: the 3D view plus its control row. */
	static final class Viewer implements GuideElement
	{
		private boolean dragging;

		@Override
		public int height(GuideScreen screen, int maxWidth)
		{
			return VIEW_HEIGHT;
		}

		@Override
		public void render(GuideScreen screen,
						   GuiGraphicsExtractor graphics,
						   int x,
						   int y,
						   int width,
						   int mouseX,
						   int mouseY)
		{
			// The view area is 130 - 18 = 112 px, which leaves a 4 px gap above the 14 px button
			// row.
			int viewH = VIEW_HEIGHT - (BUTTON_H + 4);
			graphics.fill(
				x,
				y,
				x + width,
				y + viewH,
				WINDOW_EDGE);
			graphics.fill(
				x + 1,
				y + 1,
				x + width - 1,
				y + viewH - 1,
				WINDOW);

			long now = Util.getMillis();
			// Rotation runs at 0.02 degrees per ms, so a 50 ms frame turns the view 1 degree. It
			// pauses while the user drags.
			if (lastFrame != 0L && autoRotate && !this.dragging)
			{
				yaw = (yaw + (now - lastFrame) * 0.020F) % 360.0F;
			}
			lastFrame = now;
			// The structure is not drawn while a page turn is in progress.
			if (!screen.turning())
			{
				// The scale follows the smaller of width and view height. At width 200, h = 112
				// and the scale is about 24.3.
				int h = Math.min(
					width,
					viewH);
				renderStructure(
					graphics,
					x + 1,
					y + 9,
					x + width - 1,
					y + viewH - 1,
					h / 4.6F);
			}
			Component hint = Component.translatable("guide.prisaro.viewer.drag");
			screen.fittedText(
				graphics,
				hint,
				x + 4,
				y + 4,
				width - 8,
				WINDOW_TEXT);

			int by = y + viewH + 4;
			// The first two buttons get bw each. The third takes the rest, so it absorbs the
			// remainder of the integer division: width 201 gives bw 64 and a third button of 65.
			int bw = (width - 8) / 3;
			screen.textButton(
				graphics,
				x,
				by,
				bw,
				BUTTON_H,
				layerLabel(),
				mouseX,
				mouseY,
				!formed);
			Component viewMode = Component.translatable(formed
				? "guide.prisaro.viewer.formed"
				: "guide.prisaro.viewer.parts");
			screen.textButton(
				graphics,
				x + bw + 4,
				by,
				bw,
				BUTTON_H,
				viewMode,
				mouseX,
				mouseY,
				true);
			Component rot = Component.translatable(autoRotate
				? "guide.prisaro.viewer.rotate_on"
				: "guide.prisaro.viewer.rotate_off");
			screen.textButton(
				graphics,
				x + 2 * (bw + 4),
				by,
				width - 2 * (bw + 4),
				BUTTON_H,
				rot,
				mouseX,
				mouseY,
				true);
		}

		private static Component layerLabel()
		{
			return layer == 0
				? Component.translatable("guide.prisaro.viewer.layer_all")
				: Component.translatable("guide.prisaro.viewer.layer", layer);
		}

		@Override
		public boolean click(GuideScreen screen,
							 double mouseX,
							 double mouseY,
							 int x,
							 int y,
							 int width,
							 int button)
		{
			int viewH = VIEW_HEIGHT - (BUTTON_H + 4);
			int by = y + viewH + 4;
			int bw = (width - 8) / 3;
			// This geometry must stay identical to render(), or clicks would miss the drawn
			// buttons.
			if (mouseY >= by && mouseY < by + BUTTON_H)
			{
				if (mouseX >= x && mouseX < x + bw)
				{
					if (formed)
					{
						return false;    // the layer button is disabled in formed view
					}
					// The right button (1) steps backwards, because adding 3 mod 4 is subtracting
					// 1. For example, 0 becomes 3.
					layer = button == 1
						? (layer + 3) % 4
						: (layer + 1) % 4;
				}
				else if (mouseX >= x + bw + 4 && mouseX < x + 2 * bw + 4)
				{
					formed = !formed;
				}
				else if (mouseX >= x + 2 * (bw + 4) && mouseX < x + width)
				{
					autoRotate = !autoRotate;
				}
				else
				{
					// Clicks in the 4 px gaps between buttons end here, with no sound.
					return false;
				}
				screen.playClick();
				return true;
			}
			// A press inside the view starts a drag. release() ends it.
			if (mouseY >= y && mouseY < y + viewH && mouseX >= x && mouseX < x + width)
			{
				this.dragging = true;
				return true;
			}
			return false;
		}

		@Override
		public boolean drag(GuideScreen screen, double dragX, double dragY)
		{
			if (!this.dragging)
			{
				return false;
			}
			// Java's % keeps the sign, so leftward drags can leave yaw anywhere in -360..0.
			yaw = (float) ((yaw + dragX * 1.5) % 360.0);
			pitch = Mth.clamp((float) (pitch + dragY * 1.2), -10.0F, 85.0F);
			return true;
		}

		/** Ends a drag on mouse-up. */
		void release()
		{
			this.dragging = false;
		}
	}

	// ----- 3D view -----------------------------------------------------------

	private static void renderStructure(GuiGraphicsExtractor graphics,
										int x0,
										int y0,
										int x1,
										int y1,
										float scale)
	{
		// The scissor stack is passed along so the renderer clips to the current visible region.
		graphics.submitPictureInPictureRenderState(new GuideStructureRenderer.State(
			formed,
			layer,
			highlight,
			yaw,
			pitch,
			x0,
			y0,
			x1,
			y1,
			scale,
			graphics.peekScissorStack()));
	}

	/** The legend: each part with its count and description; hovering one highlights it in the view. */
	static final class PartList implements GuideElement
	{
		private static final int ROW = 24;
		/**
		 * Enum declaration order sets both the row order and the legend height.
		 */
		private static final MinerLayout.Part[] ORDER = MinerLayout.Part.values();

		@Override
		public int height(GuideScreen screen, int maxWidth)
		{
			return ORDER.length * ROW;
		}

		@Override
		public void render(GuideScreen screen,
						   GuiGraphicsExtractor graphics,
						   int x,
						   int y,
						   int width,
						   int mouseX,
						   int mouseY)
		{
			MinerLayout.Part hovered = null;
			for (int i = 0; i < ORDER.length; i++)
			{
				MinerLayout.Part part = ORDER[i];
				int ry = y + i * ROW;
				// The bottom 2 px of each row are excluded, leaving a gap between hover zones.
				boolean over = mouseX >= x && mouseX < x + width && mouseY >= ry && mouseY < ry + ROW - 2;
				if (over)
				{
					hovered = part;
					graphics.fill(
						x,
						ry - 1,
						x + width,
						ry + ROW - 3,
						0x2052D9DB);
				}
				ItemStack stack = new ItemStack(MinerStructure.blockFor(part));
				screen.itemSlot(
					graphics,
					stack,
					x,
					ry,
					-1,
					-1);
				Component name = Component.literal(MinerLayout.count(part) + "× ").append(stack.getHoverName());
				screen.fittedText(
					graphics,
					name,
					x + 24,
					ry + 1,
					width - 26,
					GuideElements.HEADING);
				// Locale.ROOT keeps the key independent of the default locale's case rules.
				String key = "guide.prisaro.part." + part.name().toLowerCase(Locale.ROOT);
				screen.fittedText(
					graphics,
					Component.translatable(key),
					x + 24,
					ry + 12,
					width - 26,
					GuideElements.BODY);
			}
			// This is assigned after the loop, so it is null whenever no row is under the mouse.
			highlight = hovered;
			listDrawn = true;
		}
	}

	/** Clears the hover highlight on frames where no part list was drawn. */
	static void endFrame()
	{
		// Clearing here stops a highlight from lingering after the legend leaves the screen.
		if (!listDrawn)
		{
			highlight = null;
		}
		listDrawn = false;
	}

	/** Clears the highlight and restarts the rotation clock. */
	static void reset()
	{
		highlight = null;
		lastFrame = 0L;
	}

	/** The viewer block plus the parts legend, in page order. */
	static List<GuideElement> elements()
	{
		// Each call builds new elements, so the drag flag starts false while the static view state
		// carries over.
		return List.of(
			new Viewer(),
			new PartList());
	}
}

package prisaro.client.screen;

import prisaro.PrisaRo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.ModList;

/**
 * The guidebook's pages, laid out from {@link GuideScreen}'s {@link GuideContent}: opening
 * matter (cover, contents), then each chapter starting on a left-hand page, padded with
 * illustrated pages where needed.
 */
final class GuideBook {
	/** The book's texture, including the decorative page illustrations. */
	static final Identifier TEXTURE = PrisaRo.id("textures/block/guide_book.png");
	private static final Identifier ICON = PrisaRo.id("textures/gui/guide_icon.png");

	/** Gap between stacked parts of a page. */
	static final int GAP = 5;
	/**
	 * y is the offset from the page's top; height is the space the element takes.
	 */
	record Placed(GuideElement element, int y, int height) {}

	/**
	 * chapter is -1 for the opening matter and filler pages.
	 */
	record Page(int chapter, List<Placed> elements) {}

	final List<Page> pages = new ArrayList<>();
	final int[] chapterStart;

	private final GuideScreen screen;
	private final int width, height;
	private List<Placed> current = new ArrayList<>();
	private int y;

	/** The chapter whose pages are being laid out; -1 for the opening matter and decorated pages. */
	private int chapter = -1;

	final List<GuideContent.Chapter> chapters;

	private GuideBook(GuideScreen screen, List<GuideContent.Chapter> chapters, int width, int height) {
		this.screen = screen;
		this.chapters = chapters;
		this.width = width;
		this.height = height;
		this.chapterStart = new int[chapters.size()];
	}

	static GuideBook build(GuideScreen screen, List<GuideContent.Chapter> chapters, int width, int height) {
		var book = new GuideBook(screen, chapters, width, height);
		book.layout();
		return book;
	}

	/** The number of two-page spreads. */
	int spreads() {
		// Exact, because layout always pads to an even page count.
		return pages.size() / 2;
	}

	private void layout() {
		var cover = new ArrayList<GuideElement>(List.of(
				new Emblem(),
				new CenteredText(Component.translatable("guide.prisaro.cover.title"), GuideElements.HEADING),
				new CenteredText(Component.translatable("guide.prisaro.cover.subtitle"), GuideElements.MUTED)));
		// The cover shows the guide version when the mod declares one.
		var version = guideVersion();
		if (version != null) {
			cover.add(new CenteredText(Component.translatable("guide.prisaro.cover.version", version), GuideElements.MUTED));
		}
		cover.add(new GuideElements.Spacer(2));
		cover.add(new GuideElements.Text(Component.translatable("guide.prisaro.cover.intro")));
		for (var e : cover)
			add(e, null);
		closePage();

		add(new GuideElements.Heading(Component.translatable("guide.prisaro.index.title")), null);
		// The index reads chapterStart only when rendering, after layout has filled it.
		add(new Index(this), null);
		add(new GuideElements.Text(Component.translatable("guide.prisaro.index.howto")), null);
		closePage();

		for (int c = 0; c < chapters.size(); c++) {
			// Filler pages are attributed to no chapter.
			chapter = -1; // an odd page count is padded so the chapter opens on a left page
			if (pages.size() % 2 == 1)
				decoratedPage();
			chapter = c;
			// Page index of the chapter's title; it is always even, so the chapter opens on a left
			// page.
			chapterStart[c] = pages.size();
			var ch = chapters.get(c);
			add(new GuideElements.ChapterTitle(ch.icon(), Component.translatable("guide.prisaro.chapter." + ch.id())), null);
			var elements = ch.elements();
			for (int i = 0; i < elements.size(); i++)
				add(elements.get(i), i + 1 < elements.size() ? elements.get(i + 1) : null);
			closePage();
		}
		// Pad the book to a whole spread.
		chapter = -1;
		if (pages.size() % 2 == 1)
			decoratedPage();
	}

	/** The mod's declared guide version, or null when it has none. */
	static String guideVersion() {
		return ModList.get().getModContainerById("prisaro")
				.map(container -> container.getModInfo().getModProperties().get("guideVersion"))
				.map(Objects::toString)
				.filter(value -> !value.isBlank())
				.orElse(null);
	}

	/** Adds a filler page, alternating the two decorations by spread. */
	private void decoratedPage() {
		// Spread parity picks the variant, so neighbouring filler pages alternate.
		current.add(new Placed(new Illustration(pages.size() / 2 % 2), 0, height));
		closePage();
	}

	/**
	 * Places an element, {@code next} being what follows it (null for a chapter's last), keeping
	 * a heading with the start of what it introduces and flowing text and tables across pages.
	 */
	private void add(GuideElement element, GuideElement next) {
		if (element instanceof GuideElements.Text text) {
			addLines(text.lines(screen, width));
			return;
		}
		if (element instanceof GuideElements.Table table) {
			addTable(table);
			return;
		}
		int h = element.height(screen, width);
		// Zero-height elements such as Illustration are never placed here; decoratedPage adds them
		// directly.
		if (h <= 0)
			return;
		int need = h;
		// A heading also reserves room for the start of what follows, capped at half a page so a
		// tall element cannot push it away indefinitely.
		if (element instanceof GuideElements.Heading && next != null)
			need += GAP + Math.min(height / 2, firstPart(next));
		// An element taller than the page is still placed once it is at the top of a fresh page.
		if (y > 0 && y + need > height)
			closePage();
		current.add(new Placed(element, y, h));
		y += h + GAP;
	}

	/** The height that must follow a heading on its page: up to two lines of text, or the whole element. */
	private int firstPart(GuideElement next) {
		// Two lines at 10px each, or fewer if the text is shorter.
		if (next instanceof GuideElements.Text text)
			return Math.min(2, text.lines(screen, width).size()) * GuideElements.LINE;
		return next.height(screen, width);
	}

	/** Lays a block of raw lines, flowing across pages and never leaving a lone first line at a page's foot. */
	private void addLines(List<FormattedCharSequence> all) {
		int index = 0;
		while (index < all.size()) {
			// Lines are 10px each: at height 150 with y = 35, room is 11 lines.
			int room = (height - y) / GuideElements.LINE;
			int left = all.size() - index;
			// The y > 0 test stops an empty page from being closed over and over; closePage
			// ignores empty pages.
			if (room <= 0 || (room == 1 && left > 1 && y > 0)) {
				closePage(); // no room, or room for only one of several lines: start on the next page
				continue;
			}
			int take = Math.min(room, left);
			var part = List.copyOf(all.subList(index, index + take));
			current.add(new Placed(new GuideElements.Lines(part), y, take * GuideElements.LINE));
			y += take * GuideElements.LINE;
			index += take;
			if (index < all.size())
				closePage();
			else
				y += GAP;
		}
	}

	/** Lays a table, splitting it across pages on whole-row boundaries. */
	private void addTable(GuideElements.Table table) {
		int total = table.rowCount(), from = 0;
		do {
			// One row's height is held back beyond the 3px allowance: at height 150 on an empty
			// page, (150 - 0 - 3) / 11 - 1 = 12 rows fit.
			int room = (height - y - 3) / GuideElements.Table.ROW - 1; // whole rows only
			// Only a partly filled page gives way; at y == 0 the table is always placed, so the
			// loop moves forward.
			if (y > 0 && room < Math.min(3, total - from)) {
				closePage(); // too little room to show enough rows: carry the table over
				continue;
			}
			// At least one row is taken even when room is zero or negative, so an oversized row
			// still advances.
			int take = Math.min(Math.max(1, room), total - from);
			// A table that fits in one piece is placed unsliced.
			GuideElement part = take == total ? table : table.slice(from, from + take);
			int h = part.height(screen, width);
			current.add(new Placed(part, y, h));
			y += h + GAP;
			from += take;
			if (from < total)
				closePage();
		} while (from < total);
	}

	/**
	 * Empty pages are never recorded, so repeated calls are harmless.
	 */
	private void closePage() {
		if (current.isEmpty())
			return;
		pages.add(new Page(chapter, current));
		current = new ArrayList<>();
		y = 0;
	}

	/** The cover's emblem: the guide's icon texture. */
	record Emblem() implements GuideElement {
		public int height(GuideScreen screen, int width) {
			return 34; // the 32px icon plus breathing room
		}

		public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
			g.blit(RenderPipelines.GUI_TEXTURED, ICON, x + (width - 32) / 2, y + 1, 0.0F, 0.0F, 32, 32, 64, 64, 64, 64);
		}
	}

	/** A line of centred display text. */
	record CenteredText(Component text, int color) implements GuideElement {
		public int height(GuideScreen screen, int width) {
			return 11;
		}

		public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
			screen.fittedText(g, text, x, y + 1, width, color, true);
		}
	}

	/** A full-page decoration: the variant selects the design. */
	record Illustration(int variant) implements GuideElement {
		public int height(GuideScreen screen, int width) {
			return 0; // decoration, never reflowed
		}

		public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
			// Offset past the text margins to cover the whole page.
			int u = variant == 0 ? 64 : 96;
			g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x - GuideScreen.PAD_X, y - GuideScreen.PAD_TOP, u, 0.0F, screen.pageWidth(), screen.pageHeight(), 32, 48, 128, 128);
		}
	}

	/** The contents page: one icon-and-title row per chapter, each noting the page it opens on. */
	static final class Index implements GuideElement {
		private static final int ROW = 14;
		private static final int MIN_ROW = 11;
		private static final int TITLE_ROOM = 20; // room reserved above the rows
		private final GuideBook book;

		Index(GuideBook book) {
			this.book = book;
		}

		/** Row height, fitted to the page and clamped between MIN_ROW and ROW. */
		private int row() {
			// Example: height 150 with 8 chapters gives 130 / 8 = 16, clamped to 14; with 12
			// chapters it gives 10, raised to 11.
			return Math.max(MIN_ROW, Math.min(ROW, (book.height - TITLE_ROOM) / book.chapters.size()));
		}

		public int height(GuideScreen screen, int width) {
			return book.chapters.size() * row();
		}

		public void render(GuideScreen screen, GuiGraphicsExtractor g, int x, int y, int width, int mouseX, int mouseY) {
			int row = row();
			for (int c = 0; c < book.chapters.size(); c++) {
				int ry = y + c * row;
				boolean over = mouseX >= x && mouseX < x + width && mouseY >= ry && mouseY < ry + row;
				if (over)
					g.fill(x - 2, ry, x + width + 2, ry + row, GuideElements.TINT);
				// A 16px item scaled by 0.8125 is 13px tall.
				g.pose().pushMatrix();
				g.pose().translate(x, ry + (row - 13) / 2f);
				g.pose().scale(0.8125f, 0.8125f);
				g.item(book.chapters.get(c).icon().get(), 0, 0);
				g.pose().popMatrix();
				// Shown one-based; chapterStart holds zero-based page indices.
				String page = Integer.toString(book.chapterStart[c] + 1);
				int pageW = screen.font().width(page);
				int ty = ry + (row - 8) / 2;
				screen.fittedText(g, Component.translatable("guide.prisaro.chapter." + book.chapters.get(c).id()),
						x + 18, ty, width - 24 - pageW, over ? GuideElements.HEADING : GuideElements.BODY);
				g.text(screen.font(), page, x + width - pageW, ty, GuideElements.MUTED, false);
			}
		}

		public boolean click(GuideScreen screen, double mouseX, double mouseY, int x, int y, int width, int button) {
			var row = (int) Math.floor((mouseY - y) / row());
			if (row < 0 || row >= book.chapters.size() || mouseX < x || mouseX >= x + width)
				return false;
			// Two pages per spread, and chapters start on even pages, so this opens the spread
			// with the chapter on its left.
			screen.turnTo(book.chapterStart[row] / 2);
			return true;
		}
	}
}

package prisaro.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.client.Client.MC;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import me.shedaniel.rei.api.client.view.ViewSearchBuilder;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import prisaro.client.screen.GuideScreen;
import prisaro.client.screen.GuiThemes;
import prisaro.client.screen.GuideStructureRenderer;
import prisaro.client.screen.IconColor;
import prisaro.compat.RecipeViewers;
import prisaro.registry.DfmItems;

/** C5: the guide book opens the guide; its pages turn, its index leads to a chapter with its recipes and multiblock view. */
class GuideTest {
    @AfterEach
    void close() {
        MC.setScreen(null);
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** A page turn is animated; the next turn waits for it. */
    private static Client.Frame turned() {
        for (int i = 0; i < 8; i++) Client.HOST.tick(); // 400 ms of the host's clock
        Client.frame(0, 0);
        return Client.frame(0, 0);
    }

    /** Uses the book held in the hand, then goes to the chapter through the index (clicked on its page number: the name may scroll). */
    private static Client.Frame chapter(String id) {
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DfmItems.GUIDE_BOOK.get()));
        DfmItems.GUIDE_BOOK.get().use(MC.level, MC.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(GuideScreen.class, MC.screen);
        Client.press(74); // Home: the first spread, the cover and the index
        float[] row = turned().where("guide.prisaro.chapter." + id, 1);
        Client.click(row[0] + 2, row[1] + 4, MouseButtonEvent.LEFT);
        return turned();
    }

    @Test
    void usingTheBookOpensTheGuideWhoseIndexTurnsToAChapter() {
        Client.Frame crusher = chapter("crusher");
        assertTrue(crusher.text.contains(Component.literal("17")) && crusher.text.contains(Component.literal("18")),
                "the crusher's chapter opens on pages 17 and 18");
        // Its recipe card shows the crafting recipe from the client's recipes.
        assertTrue(crusher.items.stream().anyMatch(stack -> stack.is(DfmItems.MECHANICAL_CRUSHER.get())));
        assertTrue(crusher.text.stream().noneMatch(line -> "guide.prisaro.recipe_missing".equals(Client.key(line))));
        Client.press(78); // Page Down
        Client.Frame next = turned();
        assertTrue(next.text.contains(Component.literal("19")) && next.text.contains(Component.literal("20")));
    }

    @Test
    void theViewerButtonOfAChapterOpensItsCategoriesInTheRecipeViewer() {
        String mods = System.getProperty(ModList.EXTRA_MODS_PROPERTY, "");
        System.setProperty(ModList.EXTRA_MODS_PROPERTY, mods + ",roughlyenoughitems"); // REI is installed
        try {
            Client.Frame page = chapter("crusher");
            for (int i = 0; i < 3 && page.text.stream().noneMatch(line -> "guide.prisaro.crusher.viewer".equals(Client.key(line))); i++) {
                Client.press(78); // Page Down
                page = turned();
            }
            float[] button = page.spriteUnder("guide.prisaro.crusher.viewer");
            Client.click(button[0], button[1], MouseButtonEvent.LEFT);
            assertEquals(List.of(CategoryIdentifier.of(RecipeViewers.CRUSHING)), ViewSearchBuilder.lastOpened().getCategories());
        } finally {
            System.setProperty(ModList.EXTRA_MODS_PROPERTY, mods);
        }
    }

    @Test
    void theMultiblockViewShowsTheLayerItsButtonStepsAndTurnsWhenDragged() {
        GuideStructureRenderer.State view = (GuideStructureRenderer.State) chapter("assembly").pictures.getFirst();
        assertEquals(0, view.layer());
        // The layer button is the first of the three under the view.
        double x = view.x0() - 1 + (view.x1() - view.x0() + 2 - 8) / 6.0, y = view.y1() + 5 + 7;
        Client.click(x, y, MouseButtonEvent.LEFT);
        assertEquals(1, ((GuideStructureRenderer.State) Client.frame(0, 0).pictures.getFirst()).layer());
        Client.click(x, y, MouseButtonEvent.RIGHT);
        assertEquals(0, ((GuideStructureRenderer.State) Client.frame(0, 0).pictures.getFirst()).layer());
        // With auto-rotation off (the third button), a drag across the view turns it.
        double third = view.x1() + 1 - (view.x1() - view.x0() + 2 - 8) / 6.0;
        Client.click(third, y, MouseButtonEvent.LEFT);
        float yaw = ((GuideStructureRenderer.State) Client.frame(0, 0).pictures.getFirst()).yaw();
        MouseButtonEvent press = new MouseButtonEvent((view.x0() + view.x1()) / 2.0, (view.y0() + view.y1()) / 2.0, MouseButtonEvent.LEFT, 0);
        MC.screen.mouseClicked(press, false);
        MC.screen.mouseDragged(press, 20, 0);
        MC.screen.mouseReleased(press);
        assertEquals((yaw + 30) % 360, ((GuideStructureRenderer.State) Client.frame(0, 0).pictures.getFirst()).yaw(), 1.0E-3);
        Client.click(third, y, MouseButtonEvent.LEFT);
    }

    @Test
    void theFormedMinerViewIsTintedInTheThemeColour() {
        GuiThemes.setGlobalPreferences(Map.of("appearance.dark", true, "appearance.shared", true,
                "appearance.icons", "purple", "appearance.color", "EF8B32"));
        GuideStructureRenderer.State view = (GuideStructureRenderer.State) chapter("assembly").pictures.getFirst();
        Client.click((view.x0() + view.x1()) / 2.0, view.y1() + 5 + 7, MouseButtonEvent.LEFT); // the view button, the middle one
        GuideStructureRenderer.State formed = (GuideStructureRenderer.State) Client.frame(0, 0).pictures.getFirst();
        // The frame's picture renderer, the one the mod registers for the state, drew the formed miner.
        List<SubmitNodeStorage.BlockModelSubmit> drawn = MC.gameRenderer.pictureSubmissions().blockModels();
        Client.click((view.x0() + view.x1()) / 2.0, view.y1() + 5 + 7, MouseButtonEvent.LEFT);
        assertTrue(formed.formed());
        assertArrayEquals(new int[] {0xFF000000 | IconColor.PURPLE.terminalRgb(0)}, drawn.getFirst().tints());
    }
}

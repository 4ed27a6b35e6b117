/*
 * Checks the theme window of the machine screens and the prisaro-themes.json file behind it.
 * Before each test, shared defaults are set in memory. The window is opened from a crusher's
 * screen, its named buttons are clicked, and then the file is read back or GuiThemes is queried.
 * In the file, each machine is keyed by world folder, dimension and position. One test also checks
 * which render sections are marked dirty so that tinted blocks are redrawn. Another rewrites the
 * file and resets GuiThemes's loaded flag through reflection, so the older keys are read.
 */
package prisaro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.client.Client.HOST;
import static prisaro.client.Client.MC;
import static prisaro.client.Client.click;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;
import prisaro.Host;
import prisaro.client.screen.GuiTheme;
import prisaro.client.screen.GuiThemes;
import prisaro.client.screen.IconColor;
import prisaro.registry.DfmBlocks;

/** C3: the theme window's choices are saved to prisaro-themes.json in the config folder and read from it. */
class ThemesTest {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("prisaro-themes.json");

    @BeforeEach
    void sharedDefaults() {
        // Each test starts shared, light, with blue icons and the default colour, so theme choices
        // from one test do not leak into the next.
        GuiThemes.setGlobalPreferences(Map.of("appearance.dark", false, "appearance.shared", true,
                "appearance.icons", "blue", "appearance.color", "EF8B32"));
    }

    @AfterEach
    void close() {
        // Closes any menu a test left open, so that menus do not carry over into the next test.
        Host.closeMenu();
    }

    private static BlockPos crusher() {
        BlockPos pos = Client.spot();
        Client.use(pos, DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState());
        // Opens the crusher's screen and then its theme window. The returned position is what the
        // machine's settings are keyed by.
        click("gui.prisaro.theme");
        return pos;
    }

    private static JsonObject saved() throws IOException {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    /** The machine's key in the file: the world, the dimension and the position. */
    private static String key(BlockPos pos) {
        // Example: a world folder named world and pos 1,64,2 give
        // local:world|minecraft:overworld|1,64,2.
        return "local:" + HOST.server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().getFileName()
                + "|minecraft:overworld|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    @Test
    void themeWindowChoicesAreSavedToTheFile() throws IOException {
        BlockPos pos = crusher();
        // Dark is chosen while "apply to all" is on, so it is saved as the shared allDark flag.
        click("gui.prisaro.theme.dark");
        assertTrue(saved().get("allDark").getAsBoolean());
        click("gui.prisaro.theme.volume"); // the minus button, first of the volume row
        // Volume is saved per machine, and one minus click leaves it at 90.
        assertEquals(90, saved().getAsJsonObject("volumes").get(key(pos)).getAsInt());
        // A custom colour typed into the hex field of the colour window and applied.
        click("gui.prisaro.theme.custom");
        int[] window = Client.topWindow();
        // These offsets inside the colour window hit its hex field. The click further down hits
        // Apply.
        Client.click(window[0] + 20, window[1] + 30, MouseButtonEvent.LEFT);
        Client.type("12ab35");
        // The backspace deletes the typed 5 and the 4 replaces it, so 12ab34 is what gets applied.
        Client.press(KeyEvent.BACKSPACE);
        Client.type("4");
        Client.click(window[0] + 150, window[1] + 148, MouseButtonEvent.LEFT); // Apply
        assertEquals("custom", saved().get("allIcons").getAsString());
        assertEquals(0x12AB34, saved().get("allCustomColor").getAsInt());
    }

    @Test
    void anAccentAppliedToAllReachesEveryMachineAndAMachineOfItsOwnKeepsItsOwn() {
        // A furnace the client has seen, in another section: its block is tinted in the accent.
        BlockPos other = Client.spot().east(32);
        HOST.server.overworld().setBlockAndUpdate(other, DfmBlocks.ELECTRIC_FURNACE.get().defaultBlockState());
        BlockPos pos = crusher();
        // Taking the dirty sections empties the set, so the next take shows only what the
        // following click marked.
        MC.levelExtractor.takeDirtySections();
        click("gui.prisaro.theme.purple");
        assertEquals(IconColor.PURPLE, GuiThemes.icons(other));
        assertTrue(MC.levelExtractor.takeDirtySections().contains(section(other)), "the furnace is tinted again");
        // With "apply to all" off, a choice stays with this machine.
        click("gui.prisaro.theme.apply_all");
        MC.levelExtractor.takeDirtySections();
        click("gui.prisaro.theme.blue");
        assertEquals(IconColor.BLUE, GuiThemes.icons(pos));
        assertEquals(IconColor.PURPLE, GuiThemes.icons(other));
        // Only the crusher's own section is marked dirty.
        assertEquals(Set.of(section(pos)), MC.levelExtractor.takeDirtySections());
    }

    @Test
    void chromeOfADarkMachineScreenDrawsTheVanillaTexturedPipelineDark() {
        crusher();
        click("gui.prisaro.theme.dark");
        RenderPipeline[] bound = new RenderPipeline[1];
        // The lookup runs inside the machine screen's draw, where dark mode swaps the vanilla
        // textured pipeline. Outside that draw, the same lookup returns the pipeline unchanged.
        GuiTheme.drawOnMachineScreen(MC.screen, () -> bound[0] = GuiTheme.pipeline(RenderPipelines.GUI_TEXTURED));
        assertSame(GuiTheme.DARK_PIPELINE, bound[0]);
        assertSame(RenderPipelines.GUI_TEXTURED, GuiTheme.pipeline(RenderPipelines.GUI_TEXTURED));
    }

    private static BlockPos section(BlockPos pos) {
        // Shifting each axis right by 4 divides by 16 and keeps the sign: x 35 gives section 2,
        // and -1 gives -1.
        return new BlockPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    @Test
    void theFileIsReadAtTheFirstUseWithItsOlderForms() throws IOException, ReflectiveOperationException {
        BlockPos pos = Client.spot();
        // The file uses the older keys: allPurple for the shared icons, and accents for each
        // machine.
        Files.writeString(FILE, """
                {"applyToAll": false, "allPurple": true, "allCustomColor": %d, "accents": {"%s": "custom"}, "volumes": {"%s": 40}}
                """.formatted(0x45e5e9, key(pos), key(pos)));
        Field loaded = GuiThemes.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false); // as at the start of a game
        // This first read after the reset loads the file, so the machine's volume of 40 comes from
        // it.
        assertEquals(40, GuiThemes.volume(pos));
        assertEquals(IconColor.CUSTOM, GuiThemes.icons(pos));
        assertEquals(IconColor.PURPLE, GuiThemes.icons(pos.east())); // the older "allPurple"
        // The older default custom colour, stored while the shared accent is not custom, reads as today's default.
        assertEquals(IconColor.CUSTOM.terminalRgb(0xEF8B32), GuiThemes.terminalRgb(pos));
    }
}

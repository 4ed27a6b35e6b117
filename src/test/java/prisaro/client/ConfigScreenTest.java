/*
 * Drives the mod's config screen as a player would, through the Client helper, and checks what
 * reaches DfmConfig. Before each test the mod list becomes the current screen, the config screen
 * is built from the factory registered on the mod container, and its machines tab is opened; the
 * crusher's energy option is then edited through its text field. After each test the screen is
 * closed, script overrides are cleared and the energy value is saved back as 20000. The tests
 * share one config file and one set of values in memory, so each test's edits are undone before
 * the next.
 */
package prisaro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.client.Client.HOST;
import static prisaro.client.Client.MC;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import prisaro.DfmConfig;
import prisaro.client.config.DfmConfigScreen;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.registry.DfmBlocks;

/** C4: the config screen, opened from the mod list through the factory the mod registers, edits and saves DfmConfig. */
class ConfigScreenTest {
    /**
     * Config path of the crusher's energy option. It is the key used with fileValues, saveValues
     * and setOverrides.
     */
    private static final String KEY = "crusher.energyPerOperation";
    /**
     * Widget key of that option's text field, which Client.clickWidget and Client.widget look up.
     */
    private static final String FIELD = "config.prisaro.option." + KEY;
    /** The mod list screen the config screen was opened from. */
    private final Screen modList = new Screen(Component.literal("Mods")) {
    };

    @BeforeEach
    void openFromTheModList() {
        // Setting modList first makes it the parent the config screen goes back to, which
        // aSavedValueIsTheOneTheMachinesRead checks with assertSame.
        MC.setScreen(modList);
        // orElseThrow fails the setup at once if the container has no config screen factory.
        IConfigScreenFactory factory = HOST.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        MC.setScreen(factory.createScreen(HOST.container, modList));
        assertInstanceOf(DfmConfigScreen.class, MC.screen);
        // The crusher option is on the machines tab, so that tab must be open before any test
        // looks up FIELD.
        Client.clickWidget("config.prisaro.tab.machines");
    }

    @AfterEach
    void restore() {
        MC.setScreen(null);
        // Overrides are cleared before saving so that the override from
        // aKeyAScriptSetsCannotBeEdited does not reach the next test. The save puts back the 20000
        // the other tests start from.
        DfmConfig.setOverrides(Map.of());
        DfmConfig.saveValues(Map.of(KEY, 20_000L));
    }

    /** Replaces the text of the option's field as the player does: click it, erase, type. */
    private static void edit(String text) {
        // The click focuses the field, so the key presses and typing that follow go to it.
        Client.clickWidget(FIELD);
        // Twelve backspaces clear any text of up to twelve characters, such as the 5 digits of
        // 20000. Only the typed text is left.
        for (int i = 0; i < 12; i++) Client.press(KeyEvent.BACKSPACE);
        Client.type(text);
    }

    @Test
    void aSavedValueIsTheOneTheMachinesRead() {
        BlockPos pos = Client.spot();
        // A real crusher is placed so that its block entity can be asked for its energy per
        // operation before and after the save.
        HOST.server.overworld().setBlockAndUpdate(pos, DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState());
        MechanicalCrusherBlockEntity crusher = (MechanicalCrusherBlockEntity) HOST.server.overworld().getBlockEntity(pos);
        // This value is read before the edit. The later assertNotEquals then shows that the saved
        // value reaches a crusher that already exists.
        double before = crusher.energyPerOperation();
        edit("25000");
        Client.clickWidget("gui.done");
        assertEquals(25_000L, DfmConfig.energy(DfmConfig.CRUSHER_ENERGY_PER_OPERATION));
        assertNotEquals(before, crusher.energyPerOperation());
        assertSame(modList, MC.screen, "saving goes back to the mod list");
    }

    /** C4: the saved values are written to the mod's config file, and the next start reads them from it. */
    @Test
    void aSavedValueIsReadFromTheFileAtTheNextStart() {
        edit("25000");
        Client.clickWidget("gui.done");
        // Snapshot of every value in the file after the save. It is compared whole after the
        // reload.
        Map<String, Object> saved = DfmConfig.fileValues();
        // A new start: the value in memory is gone, and the spec is loaded from the config folder as the launcher does.
        DfmConfig.CRUSHER_ENERGY_PER_OPERATION.set(20_000L);
        // Loading the file replaces the 20000 set just above, so 25000 can only come from what the
        // save wrote.
        DfmConfig.SPEC.load(FMLPaths.CONFIGDIR.get().resolve("prisaro-server.toml"));
        assertEquals(25_000L, DfmConfig.fileValues().get(KEY));
        assertEquals(saved, DfmConfig.fileValues());
    }

    @Test
    void aDraftOfTheWrongTypeIsRefused() {
        // "25k" is not a number, so the draft fails the option's type check.
        edit("25k");
        assertFalse(Client.widget("gui.done").active);
        // The inactive button is still clicked, to show that it neither saves nor closes the
        // screen.
        Client.clickWidget("gui.done");
        assertInstanceOf(DfmConfigScreen.class, MC.screen);
        assertEquals(20_000L, DfmConfig.energy(DfmConfig.CRUSHER_ENERGY_PER_OPERATION));
    }

    @Test
    void aListIsEditedInItsOwnScreenWhichRefusesABadEntry() {
        // The list is read from the file first, so the finally block can write it back whether the
        // test passes or fails. restore only resets the energy key.
        List<?> before = (List<?>) DfmConfig.fileValues().get("corruption.blockedDimensions");
        try {
            Client.clickWidget("config.prisaro.tab.world");
            Client.clickWidget("config.prisaro.edit_list"); // the first list of the tab: blocked dimensions
            Client.clickWidget("config.prisaro.add_entry");
            // Index -1 picks the last field with the option's key, which is the entry just added.
            Client.clickWidget(Client.widget("config.prisaro.option.corruption.blockedDimensions", -1));
            Client.type("the end!");
            Client.clickWidget("gui.done");
            assertFalse(MC.screen instanceof DfmConfigScreen, "a bad entry keeps the list open");
            Client.clickWidget(Client.widget("config.prisaro.option.corruption.blockedDimensions", -1));
            // Eight backspaces erase the 8 characters of "the end!".
            for (int i = 0; i < 8; i++) Client.press(KeyEvent.BACKSPACE);
            Client.type("minecraft:the_end");
            // The first Done closes the list screen and returns to the config screen. The second
            // Done saves and closes that screen.
            Client.clickWidget("gui.done");
            Client.clickWidget("gui.done");
            assertTrue(DfmConfig.corruptionBlockedDimensions().contains(Identifier.withDefaultNamespace("the_end")));
        } finally {
            DfmConfig.saveValues(Map.of("corruption.blockedDimensions", before));
        }
    }

    @Test
    void aKeyAScriptSetsCannotBeEdited() {
        // The override is set before the screen is built, so the new screen sees the key as
        // scripted.
        DfmConfig.setOverrides(Map.of(KEY, 30_000L));
        // The screen from setup was built before the override existed, so a new one is opened.
        MC.setScreen(HOST.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(HOST.container, modList));
        Client.clickWidget("config.prisaro.tab.machines");
        assertFalse(Client.widget(FIELD).active);
        // The player's steps are still carried out, to show that typing into the inactive field
        // changes nothing.
        edit("25000");
        Client.clickWidget("gui.done");
        // The file keeps 20000, while the effective value read below is the override.
        assertEquals(20_000L, DfmConfig.fileValues().get(KEY));
        assertEquals(30_000L, DfmConfig.energy(DfmConfig.CRUSHER_ENERGY_PER_OPERATION));
    }
}

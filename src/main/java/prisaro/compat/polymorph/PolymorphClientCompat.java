package prisaro.compat.polymorph;

import com.illusivesoulworks.polymorph.api.client.PolymorphWidgets;
import com.illusivesoulworks.polymorph.api.client.base.PersistentRecipesWidget;

import prisaro.client.screen.CrusherScreen;
import prisaro.client.screen.ElectricFurnaceScreen;
import prisaro.client.screen.GuiTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;

/** Client half of the Polymorph integration: recipe widgets for the machine screens. */
public final class PolymorphClientCompat {
    private PolymorphClientCompat() {
    }

    public static void register() {
        PolymorphWidgets.getInstance().registerWidget(screen -> {
            if (screen instanceof CrusherScreen) {
                // The coordinates are where the button should appear. For example, the crusher's
                // anchor slot ends up at (134, 37).
                return new MachineRecipesWidget(screen, CrusherScreen.RECIPE_BUTTON_X, CrusherScreen.RECIPE_BUTTON_Y);
            }
            if (screen instanceof ElectricFurnaceScreen) {
                return new MachineRecipesWidget(screen, ElectricFurnaceScreen.RECIPE_BUTTON_X, ElectricFurnaceScreen.RECIPE_BUTTON_Y);
            }
            return null; // no widget for other screens
        });
    }

    /** A Polymorph button plus list that renders through {@link GuiTheme}, so it
     * matches the machine screens. */
    private static final class MachineRecipesWidget extends PersistentRecipesWidget {
        private final Slot anchor;

        MachineRecipesWidget(AbstractContainerScreen<?> screen, int buttonX, int buttonY) {
            super(screen);
            // Polymorph places its button 22px above the output slot, so the
            // anchor slot sits 22px below where the button should appear.
            this.anchor = new Slot(new SimpleContainer(1), 0, buttonX, buttonY + 22);
        }

        @Override
        public Slot getOutputSlot() {
            return anchor;
        }

        @Override
        public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Polymorph's drawing is wrapped in GuiTheme so the button and list take the machine
            // screen's look.
            GuiTheme.drawOnMachineScreen(containerScreen,
                    () -> super.render(graphics, mouseX, mouseY, partialTick));
        }
    }
}

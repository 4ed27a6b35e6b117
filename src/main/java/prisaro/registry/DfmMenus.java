/*
 * Registers the mod's four menu types in one deferred register under the "prisaro" namespace. Each
 * type is made with IMenuTypeExtension.create, so its menu constructor also receives the
 * extra-data buffer that the server writes when the menu opens. The holders resolve only after the
 * menu registry event has run.
 */
package prisaro.registry;

import prisaro.crusher.CrusherMenu;
import prisaro.furnace.ElectricFurnaceMenu;
import prisaro.miner.MinerMenu;
import prisaro.tank.TankMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types. The client builds each menu from the buffer the block writes when it opens it: the
 * block position, then (tank only) the tank kind.
 */
public final class DfmMenus {
    /**
     * Until this register is attached to the mod event bus, none of the holders below are bound,
     * and calling get() on them fails.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "prisaro");

    /**
     * IMenuTypeExtension.create takes a factory of (container id, player inventory, buffer), so
     * each menu class needs a constructor with exactly that shape; the method references here
     * depend on it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CrusherMenu>> CRUSHER =
            MENUS.register("crusher", () -> IMenuTypeExtension.create(CrusherMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ElectricFurnaceMenu>> ELECTRIC_FURNACE =
            MENUS.register("electric_furnace", () -> IMenuTypeExtension.create(ElectricFurnaceMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<MinerMenu>> MINER =
            MENUS.register("miner", () -> IMenuTypeExtension.create(MinerMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<TankMenu>> DIMENSIONAL_TANK =
            MENUS.register("dimensional_tank", () -> IMenuTypeExtension.create(TankMenu::new));

    private DfmMenus() {
    }
}

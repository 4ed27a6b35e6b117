/*
 * Lists the kinds of transfer a side can be set up for, with a cached value array and a
 * translation key for each kind.
 */
package prisaro.machine.side;

import java.util.Locale;

/**
 * Overforingssatten en sida kan konfigureras for.
 */
public enum Transmission {
    ITEM, ENERGY, REDSTONE, EXPERIENCE, FLUID;

    public static final Transmission[] VALUES = values();

    public String translationKey() {
        return "gui.prisaro.transmission." + this.name().toLowerCase(Locale.ROOT);
    }
}

/*
 * Chooses and draws the preview image for the selected configuration option. Most options map to a
 * fixed picture through BY_OPTION, which the static block fills. The dark-mode and icon-set
 * options pick their picture from their current value instead. draw scales the picture down to fit
 * and looks up its texture path through a cache that also records missing files as null, so each
 * file and language pair reaches the resource manager once until reset clears it. Localized table
 * pictures try the selected language's variant first and fall back to the en_us one.
 */
package prisaro.client.config;

import prisaro.PrisaRo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Displays only the preview that belongs to the selected option. */
final class ConfigPreview {
    private static final int FRAME = 0xFF2E5A62;
    private static final int MIN_WIDTH = 48;

    /**
     * width and height are the picture's native pixel size, used for scaling. localized marks
     * pictures that have one file per language.
     */
    private record Picture(String file, int width, int height, boolean localized) { }

    private static final Picture MACHINE_LIGHT = screen("machine_light");
    private static final Picture MACHINE_DARK = screen("machine_dark");
    private static final Picture ICONS_BLUE = screen("icons_blue");
    private static final Picture ICONS_PURPLE = screen("icons_purple");
    private static final Picture ICONS_CUSTOM = screen("icons_custom");
    private static final Map<String, Picture> BY_OPTION = new HashMap<>();
    private static final Map<String, String> RESOLVED = new HashMap<>();

    static {
        BY_OPTION.put("appearance.shared", screen("shared_appearance"));
        BY_OPTION.put("appearance.color", ICONS_CUSTOM);
        BY_OPTION.put("corruption.enabled", screen("dimensional_death"));
        table("rates_miner", "miner.energyPerAttempt", "miner.minimumProductionRate", "miner.maximumProductionRate", "miner.speedByLevel", "miner.powerByLevel");
        table("rates_crusher", "crusher.energyPerOperation", "crusher.speedByLevel", "crusher.powerByLevel");
        table("rates_furnace", "electric_furnace.furnaceEnergyPerThreeItems", "electric_furnace.speedByLevel", "electric_furnace.furnacePowerByLevel");
        table("rates_alloy", "electric_furnace.alloyEnergyPerOperation", "electric_furnace.alloyPowerByLevel");
    }

    private ConfigPreview() { }

    private static Picture screen(String file) { return new Picture(file, 208, 117, false); }
    /**
     * Every listed option shares one Picture instance, so they all show the same table.
     */
    private static void table(String file, String... options) {
        Picture picture = new Picture(file, 170, 146, true);
        for (String option : List.of(options)) BY_OPTION.put(option, picture);
    }

    private static Picture picture(String option, Object value) {
        // Any value other than Boolean.TRUE, including null, selects the light picture.
        if (option.equals("appearance.dark")) return Boolean.TRUE.equals(value) ? MACHINE_DARK : MACHINE_LIGHT;
        if (option.equals("appearance.icons")) return switch (String.valueOf(value)) {
            case "purple" -> ICONS_PURPLE;
            case "custom" -> ICONS_CUSTOM;
            default -> ICONS_BLUE;
        };
        return BY_OPTION.get(option);
    }

    static void draw(GuiGraphicsExtractor g, String option, Object value, int x, int y, int maxWidth, int maxHeight) {
        Picture picture = picture(option, value); if (picture == null) return;
        // Scale only ever shrinks the picture and leaves 1 px on each side for the frame. Example:
        // a 208×117 screen picture in a 120×200 area gives scale = min(1, 118/208, 198/117) ≈
        // 0.567, which draws it at 118×66.
        float scale = Math.min(1F, Math.min((float) (maxWidth - 2) / picture.width, (float) (maxHeight - 2) / picture.height));
        // Previews that would be too small are skipped. With maxWidth 49 the width rounds to 47,
        // so nothing is drawn.
        int width = Math.round(picture.width * scale), height = Math.round(picture.height * scale); if (width < MIN_WIDTH) return;
        String path = path(picture); if (path == null) return;
        // The picture is centred horizontally and sits 1 px below y.
        int left = x + (maxWidth - width) / 2, top = y + 1;
        ConfigStyle.fill(g, left - 1, top - 1, left + width + 1, top + height + 1, FRAME);
        // Draws the whole texture, UV 0 to 1, stretched over the scaled rectangle.
        g.blit(PrisaRo.id(path), left, top, left + width, top + height, 0F, 1F, 0F, 1F);
    }

    /**
     * After the cache is cleared, the next draw looks the files up again, for example after the
     * language or the resources change.
     */
    static void reset() { RESOLVED.clear(); }

    private static String path(Picture picture) {
        String language = picture.localized ? Minecraft.getInstance().getLanguageManager().getSelected() : "";
        String key = picture.file + "|" + language;
        // containsKey is used instead of a null check so that a missing texture, stored as null,
        // is cached as well.
        if (!RESOLVED.containsKey(key)) {
            String own = existing(picture.localized ? picture.file + "_" + language : picture.file);
            // Only localized pictures get the en_us fallback.
            RESOLVED.put(key, own == null && picture.localized ? existing(picture.file + "_en_us") : own);
        }
        return RESOLVED.get(key);
    }

    private static String existing(String file) {
        String path = "textures/gui/config/" + file + ".png";
        return Minecraft.getInstance().getResourceManager().getResource(PrisaRo.id(path)).isPresent() ? path : null;
    }
}

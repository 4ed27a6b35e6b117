/*
 * Keeps the screen appearance (dark look, icon colour, custom colour) shared across all machines
 * or per machine, plus a per-machine volume, and persists them as one JSON file in the config
 * directory. Each accessor first calls load(), which reads the file lazily once; each setter
 * updates memory and then rewrites the whole file. Machine keys join the world's identity, the
 * dimension and the block position, so equal coordinates in different saves or dimensions stay
 * apart. While applyToAll is true, reads and writes use the shared fields and leave the
 * per-machine maps as they are.
 */
package prisaro.client.screen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import prisaro.PrisaRo;
import prisaro.client.render.TerminalTint;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Persistent per-machine screen theme and volume choices.
 */
public final class GuiThemes {
    static final int DEFAULT_CUSTOM_COLOR = 0xef8b32;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "prisaro-themes.json";

    /**
     * Set before the file is read, so a missing or unreadable file is not retried on later calls.
     */
    private static boolean loaded;
    /**
     * Starts true, matching load(), which treats a missing "applyToAll" key as true.
     */
    private static boolean applyToAll = true;
    private static boolean allDark;
    private static IconColor allIcons = IconColor.BLUE;
    private static int allCustomColor = DEFAULT_CUSTOM_COLOR;
    /**
     * Insertion order is kept so entries are written back in a stable order.
     */
    private static final Map<String, Boolean> MACHINES = new LinkedHashMap<>();
    private static final Map<String, IconColor> ACCENTS = new LinkedHashMap<>();
    private static final Map<String, Integer> CUSTOM_COLORS = new LinkedHashMap<>();
    private static final Map<String, Integer> VOLUMES = new LinkedHashMap<>();

    private GuiThemes() {
    }

    public static synchronized int volume(BlockPos pos) {
        load();
        // A machine without an entry plays at full volume.
        return VOLUMES.getOrDefault(key(pos), 100);
    }

    /// Persists one machine's volume. A value of `100` is the default, so it drops the entry
    /// rather than storing it.
    static synchronized void setVolume(BlockPos pos, int percent) {
        load();
        // Clamped to 0..100: 150 becomes 100 and drops the entry, while -5 is stored as 0.
        int value = Math.max(0, Math.min(100, percent));
        if (value == 100) VOLUMES.remove(key(pos));
        else VOLUMES.put(key(pos), value);
        save();
    }

    static synchronized boolean applyToAll() {
        load();
        return applyToAll;
    }

    /// The stored choice for the machine in the open save, falling back to the shared choice.
    static synchronized boolean dark(BlockPos pos) {
        load();
        if (applyToAll) return allDark;
        // In per-machine mode a machine with no entry falls back to the shared value.
        return MACHINES.getOrDefault(key(pos), allDark);
    }

    static synchronized void choose(BlockPos pos, boolean dark) {
        load();
        // In shared mode only the shared value changes; per-machine entries stay and apply again
        // once per-machine mode returns.
        if (applyToAll) allDark = dark; else MACHINES.put(key(pos), dark);
        save();
    }

    public static synchronized IconColor icons(BlockPos pos) {
        load();
        if (applyToAll) return allIcons;
        return ACCENTS.getOrDefault(key(pos), allIcons);
    }

    static synchronized void chooseAccent(BlockPos pos, IconColor color) {
        load();
        if (applyToAll) allIcons = color; else ACCENTS.put(key(pos), color);
        save();
        // Runs after saving; in shared mode it refreshes every terminal, otherwise only this one.
        refreshTerminals(pos);
    }

    /// The terminal tint for the machine at the given position, from its icon colour.
    public static synchronized int terminalRgb(BlockPos pos) {
        // icons(pos) and customRgb(pos) each load the file and each honour applyToAll.
        return icons(pos).terminalRgb(customRgb(pos));
    }

    /// The terminal tint from the shared appearance.
    public static synchronized int globalTerminalRgb() {
        load();
        return allIcons.terminalRgb(allCustomColor);
    }

    private static void refreshTerminals(BlockPos pos) {
        if (applyToAll) TerminalTint.refreshAll();
        else TerminalTint.refresh(pos);
    }

    public static synchronized int energyTint(BlockPos pos) {
        return icons(pos).energyTint(customRgb(pos));
    }

    static synchronized int customRgb(BlockPos pos) {
        load();
        return applyToAll ? allCustomColor
                : CUSTOM_COLORS.getOrDefault(key(pos), allCustomColor);
    }

    /// Choosing a custom colour also switches the icon colour to custom and refreshes the
    /// terminals, like any other accent choice.
    static synchronized void chooseCustom(BlockPos pos, int rgb) {
        load();
        if (applyToAll) {
            // Only the low 24 bits are kept, so 0xff123456 is stored as 0x123456.
            allCustomColor = rgb & 0xffffff;
            allIcons = IconColor.CUSTOM;
        } else {
            CUSTOM_COLORS.put(key(pos), rgb & 0xffffff);
            ACCENTS.put(key(pos), IconColor.CUSTOM);
        }
        save();
        refreshTerminals(pos);
    }

    /// Switches between shared and per-machine appearance, carrying over what the machine
    /// currently shows into the mode being switched to.
    static synchronized void setApplyToAll(BlockPos pos, boolean value) {
        load();
        // Read before applyToAll flips, because these getters answer from the mode in force; read
        // afterwards, they would return the target mode's values instead of what the machine shows
        // now.
        boolean currentDark = dark(pos);
        IconColor currentIcons = icons(pos);
        int currentRgb = customRgb(pos);
        applyToAll = value;
        if (value) {
            allDark = currentDark;
            allIcons = currentIcons;
            allCustomColor = currentRgb;
        } else {
            MACHINES.put(key(pos), currentDark);
            ACCENTS.put(key(pos), currentIcons);
            CUSTOM_COLORS.put(key(pos), currentRgb);
        }
        save();
        // Every terminal is refreshed, since switching mode can change the tint of any machine.
        TerminalTint.refreshAll();
    }

    public static synchronized Map<String, Object> globalPreferences() {
        load();
        // The colour goes out as six upper-case hex digits, 0xef8b32 as "EF8B32", which
        // setGlobalPreferences parses back with radix 16.
        return Map.of("appearance.dark", allDark, "appearance.shared", applyToAll,
                "appearance.icons", allIcons.id(), "appearance.color",
                String.format(Locale.ROOT, "%06X", allCustomColor));
    }

    public static synchronized void setGlobalPreferences(Map<String, Object> values) {
        load();
        boolean oldDark = allDark;
        boolean oldShared = applyToAll;
        IconColor oldIcons = allIcons;
        int oldColor = allCustomColor;
        // A bad cast, a null Boolean, an unknown enum name, a bad hex string or a failed write all
        // throw RuntimeException; the four shared values are then restored and the failure
        // rethrown, while the per-machine maps are never touched.
        try {
            allDark = (Boolean) values.get("appearance.dark");
            applyToAll = (Boolean) values.get("appearance.shared");
            // The id is upper-cased to match an enum constant name, so "blue" gives BLUE.
            allIcons = IconColor.valueOf(((String) values.get("appearance.icons"))
                    .toUpperCase(Locale.ROOT));
            allCustomColor = Integer.parseInt((String) values.get("appearance.color"), 16);
            writePreferences();
            TerminalTint.refreshAll();
        } catch (RuntimeException failure) {
            allDark = oldDark;
            applyToAll = oldShared;
            allIcons = oldIcons;
            allCustomColor = oldColor;
            throw failure;
        }
    }

    private static String key(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        String world;
        if (server != null) {
            // A local save is named by the folder name of its normalised absolute path.
            Path root = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
            world = "local:" + root.getFileName();
        } else if (mc.getCurrentServer() != null) {
            // A multiplayer world is named by the server address.
            world = "server:" + mc.getCurrentServer().ip;
        } else {
            world = "unknown";
        }
        // Without a loaded level the dimension part reads "unknown".
        String dimension = mc.level != null ? mc.level.dimension().identifier().toString() : "unknown";
        // For example "local:New World|minecraft:overworld|10,64,-3".
        return world + "|" + dimension + "|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE);
    }

    private static synchronized void load() {
        if (loaded) return;
        loaded = true;
        Path path = path();
        // Without a file the defaults in the fields stay.
        if (!Files.exists(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            // Gson yields null for an empty file.
            if (json == null) {
                return;
            }
            // A missing "applyToAll" means true and a missing "allDark" means false.
            applyToAll = !json.has("applyToAll") || json.get("applyToAll").getAsBoolean();
            allDark = json.has("allDark") && json.get("allDark").getAsBoolean();
            allCustomColor = json.has("allCustomColor")
                    ? (json.get("allCustomColor").getAsInt() & 0xffffff) : DEFAULT_CUSTOM_COLOR;
            if (json.has("allIcons")) {
                // "allIcons" wins; the "allPurple" flag is read only when it is absent.
                allIcons = IconColor.byId(json.get("allIcons").getAsString());
            } else if (json.has("allPurple") && json.get("allPurple").getAsBoolean()) {
                allIcons = IconColor.PURPLE;
            }
            // A stored 0x45e5e9 without the custom icon colour is replaced by the default.
            if (allIcons != IconColor.CUSTOM && allCustomColor == 0x45e5e9) {
                allCustomColor = DEFAULT_CUSTOM_COLOR;
            }
            if (json.has("machines")) {
                // Any value other than "dark" is read as the light look.
                json.getAsJsonObject("machines").entrySet().forEach(entry ->
                        MACHINES.put(entry.getKey(), "dark".equals(entry.getValue().getAsString())));
            }
            if (json.has("accents")) {
                json.getAsJsonObject("accents").entrySet().forEach(entry ->
                        ACCENTS.put(entry.getKey(), IconColor.byId(entry.getValue().getAsString())));
            }
            if (json.has("volumes")) {
                json.getAsJsonObject("volumes").entrySet().forEach(entry ->
                        VOLUMES.put(entry.getKey(), Math.max(0, Math.min(100, entry.getValue().getAsInt()))));
            }
            if (json.has("customColors")) {
                json.getAsJsonObject("customColors").entrySet().forEach(entry ->
                        CUSTOM_COLORS.put(entry.getKey(), entry.getValue().getAsInt() & 0xffffff));
                // Runs after the accents are loaded, because each key's accent, or the shared one,
                // decides whether its colour is replaced, by the same rule as the shared colour
                // above.
                CUSTOM_COLORS.replaceAll((key, rgb) -> ACCENTS.getOrDefault(key, allIcons)
                        != IconColor.CUSTOM && rgb == 0x45e5e9 ? DEFAULT_CUSTOM_COLOR : rgb);
            }
        } catch (IOException | RuntimeException e) {
            // Values read before the failure stay, and since loaded is already true the file is
            // not read again.
            PrisaRo.LOGGER.warn("Could not read {}; the machine screens use the light look", path, e);
        }
    }

    private static void save() {
        try {
            // Setters only log a failed write, unlike setGlobalPreferences, which calls
            // writePreferences directly so the failure reaches its caller.
            writePreferences();
        } catch (UncheckedIOException failure) {
            PrisaRo.LOGGER.warn("Could not save {}", path(), failure);
        }
    }

    private static void writePreferences() {
        // The whole file is rebuilt from memory on each write.
        JsonObject json = new JsonObject();
        json.addProperty("applyToAll", applyToAll);
        json.addProperty("allDark", allDark);
        json.addProperty("allIcons", allIcons.id());
        json.addProperty("allCustomColor", allCustomColor);
        JsonObject machines = new JsonObject();
        MACHINES.forEach((key, dark) -> machines.addProperty(key, dark ? "dark" : "light"));
        json.add("machines", machines);
        JsonObject accents = new JsonObject();
        ACCENTS.forEach((key, color) -> accents.addProperty(key, color.id()));
        json.add("accents", accents);
        JsonObject customColors = new JsonObject();
        // Custom colours and volumes are written as plain JSON numbers.
        CUSTOM_COLORS.forEach(customColors::addProperty);
        json.add("customColors", customColors);
        JsonObject volumes = new JsonObject();
        VOLUMES.forEach(volumes::addProperty);
        json.add("volumes", volumes);
        Path path = path();
        // The file is created if missing and otherwise overwritten.
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(json, writer);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save appearance preferences", e);
        }
    }
}

/*
 * Converts guide paragraph components into styled literal runs and tags the first mention of each
 * allowed item or fluid in a chapter with an insertion string carrying its id. startChapter resets
 * the shared SEEN set, so it has to be called before a chapter's paragraphs are passed to ink for
 * links to restart per chapter. ink strips section-sign codes into parallel character and style
 * lists, lets mark tag matching ranges using POLICY and folded names, then rebuilds the component.
 * spans later reads those insertions back from a wrapped line as pixel ranges.
 */
package prisaro.client.screen;

import prisaro.PrisaRo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/** Marks the first mention of allowed item and fluid names in guide text as clickable references. */
final class GuideReferences {

    /**
     * spans recognises only insertions with this prefix; the text after it is the full id, for
     * example PREFIX followed by "prisaro:slag".
     */
    private static final String PREFIX = "prisaro:guide_ref/";
    private static final String KEY_PREFIX = "guide.prisaro.";
    /**
     * Keyed by the translation key with KEY_PREFIX removed, so "guide.prisaro.materials.slag"
     * looks up "materials.slag"; keys not listed get no references. List order does not matter
     * because mark sorts aliases by length.
     */
    private static final Map<String, List<String>> POLICY = Map.ofEntries(
            Map.entry("start.welcome", List.of("mechanical_crusher", "electric_furnace")),
            Map.entry("start.path", List.of(
                    "mechanical_crusher", "electric_furnace", "minecraft:iron_ingot", "minecraft:coal",
                    "minecraft:calcite", "ingot_steel", "ender_eye_reinforced")),
            Map.entry("materials.steel", List.of(
                    "ingot_steel", "electric_furnace", "dust_iron", "dust_coal", "grain_calcite", "slag")),
            Map.entry("materials.slag", List.of("slag", "slag_aggregate", "electric_furnace", "ingot_steel")),
            Map.entry("materials.parts", List.of("quantum_core", "miner_terminal")),
            Map.entry("materials.dusts", List.of("mechanical_crusher")),
            Map.entry("crusher.ores", List.of("efficiency_upgrade")),
            Map.entry("crusher.dusts", List.of("minecraft:coal", "minecraft:calcite", "ingot_steel")),
            Map.entry("electric_furnace.modes", List.of("slag", "ingot_steel")),
            Map.entry("electric_furnace.bulk", List.of("efficiency_upgrade")),
            Map.entry("electric_furnace.xp", List.of("liquid_experience")),
            Map.entry("electric_furnace.xp_pipes", List.of("liquid_experience")),
            Map.entry("electric_furnace.multiply", List.of(
                    "mechanical_crusher", "electric_furnace", "minecraft:iron_ingot", "minecraft:gold_ingot",
                    "minecraft:copper_ingot")),
            Map.entry("assembly.layers", List.of(
                    "dimensional_port", "steel_chassis", "miner_terminal", "quantum_core",
                    "reinforced_structural_glass", "ventilation_unit")),
            Map.entry("assembly.front", List.of("miner_terminal", "stabilized_dimensional_core")),
            Map.entry("assembly.build", List.of("miner_terminal")),
            Map.entry("miner.matter", List.of("minecraft:obsidian")),
            Map.entry("miner.matter_ores", List.of("minecraft:diamond", "minecraft:emerald", "minecraft:ancient_debris")),
            Map.entry("miner.matter_upgrade", List.of("efficiency_upgrade")),
            Map.entry("miner.terminal", List.of("miner_terminal")),
            Map.entry("automation.colors", List.of("liquid_experience")),
            Map.entry("automation.auto", List.of("liquid_experience")),
            Map.entry("automation.cables", List.of("stabilized_dimensional_core")),
            Map.entry("tanks.dual", List.of("dimensional_dual_tank")),
            Map.entry("tanks.personal", List.of("minecraft:diamond")),
            Map.entry("tanks.buckets", List.of("minecraft:bucket")),
            Map.entry("dimensions.overworld", List.of("basic_dimensional_core", "stabilized_dimensional_core")),
            Map.entry("dimensions.nether", List.of("stabilized_dimensional_core")),
            Map.entry("dimensions.end", List.of(
                    "stabilized_dimensional_core", "minecraft:end_stone", "minecraft:purpur_block")),
            Map.entry("dimensions.egg", List.of("minecraft:dragon_egg")),
            Map.entry("dimensions.barren", List.of("basic_dimensional_core")),
            Map.entry("dimensions.ores", List.of("minecraft:diamond_ore", "minecraft:quartz")),
            Map.entry("dimensions.obsidian", List.of("minecraft:obsidian")),
            Map.entry("rates.miner_note", List.of("efficiency_upgrade")),
            Map.entry("rates.upgrade", List.of("mechanical_crusher", "electric_furnace")),
            Map.entry("blight.terrain", List.of("corrupted_terracotta", "corrupted_sediment")),
            Map.entry("blight.creatures", List.of("corrupted_water")),
            Map.entry("blight.avoid", List.of("stabilized_dimensional_core")));
    /**
     * Static state shared by every ink call; only startChapter clears it, so an id linked once
     * stays unlinked in later paragraphs until then.
     */
    private static final Set<Identifier> SEEN = new HashSet<>();

    /**
     * Built by target in two forms: a real stack with a null fluid, or ItemStack.EMPTY with a
     * fluid.
     */
    record Target(ItemStack stack, Fluid fluid, Component name) {
    }

    /**
     * start and end are x pixel offsets within one rendered line, with end exclusive.
     */
    record Span(int start, int end, Identifier id) {}

    private record Alias(String text, Identifier id) {
    }

    private GuideReferences() {
    }

    static void startChapter() {
        SEEN.clear();
    }

    static Component ink(Component text) {
        String raw = text.getString();
        StringBuilder plain = new StringBuilder(raw.length());
        List<Style> styles = new ArrayList<>(raw.length());
        Style style = Style.EMPTY;

        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // A section sign consumes the following character as a format code via ++i. A trailing
            // section sign at the very end has no code and is kept as plain text.
            if (c == 0x00A7 && i + 1 < raw.length()) {
                char code = Character.toLowerCase(raw.charAt(++i));
                // Codes c, e, a and b are remapped to 4, 3, 2 and 5 before lookup, and other codes
                // pass through. Unknown codes give null and are dropped without changing the
                // style.
                ChatFormatting format = ChatFormatting.getByCode(switch (code) {
                    case 'c' -> '4'; case 'e' -> '3'; case 'a' -> '2'; case 'b' -> '5'; default -> code;
                });
                if (format != null) {
                    // The reset code discards all accumulated formatting, while other codes layer
                    // onto the current style.
                    style = format == ChatFormatting.RESET ? Style.EMPTY : style.applyLegacyFormat(format);
                }
            } else {
                plain.append(c);
                styles.add(style);
            }
        }

        // Only translatable text under KEY_PREFIX is marked; other components just lose their
        // format codes. mark edits styles in place, so it must run before the rebuild below.
        if (text.getContents() instanceof TranslatableContents tr
                && tr.getKey().startsWith(KEY_PREFIX)) {
            mark(plain.toString(), styles,
                    POLICY.getOrDefault(tr.getKey().substring(KEY_PREFIX.length()), List.of()));
        }

        MutableComponent out = Component.empty();
        int start = 0;
        // Merges consecutive characters with equal styles into one literal, so styles A, A, B over
        // "xyz" become "xy" and "z". Empty text yields an empty component.
        for (int i = 1; i <= plain.length(); i++) {
            if (i == plain.length() || !styles.get(i).equals(styles.get(start))) {
                out.append(Component.literal(plain.substring(start, i)).withStyle(styles.get(start)));
                start = i;
            }
        }
        return out;
    }

    private static void mark(String plain, List<Style> styles, List<String> allowed) {
        if (allowed.isEmpty()) return;
        List<Alias> aliases = new ArrayList<>();
        for (String entry : allowed) {
            // Entries without a namespace are resolved through PrisaRo.id. Ids in
            // neither registry are skipped.
            Identifier id = entry.contains(":") ? Identifier.parse(entry) : PrisaRo.id(entry);
            Target target = target(id);
            if (target == null) continue;
            // Each id matches its folded display name plus any pipe-separated extra names under
            // the language key guide.prisaro.alias.<namespace>.<path>, with blank ones ignored.
            aliases.add(new Alias(fold(target.name().getString()), id));
            String key = "guide.prisaro.alias." + id.getNamespace() + "." + id.getPath();
            if (Language.getInstance().has(key)) {
                for (String alias : Language.getInstance().getOrDefault(key).split("\\|")) {
                    if (!alias.isBlank()) aliases.add(new Alias(fold(alias.strip()), id));
                }
            }
        }
        // Longest first, so at one position "slag aggregate" wins over "slag".
        aliases.sort(Comparator.comparingInt((Alias a) -> a.text().length()).reversed());
        // fold emits exactly one char per input char, so indices in folded line up with indices in
        // styles.
        String folded = fold(plain);
        for (int i = 0; i < folded.length(); i++) {
            // Matches may start only at a word boundary, where the previous char is not a letter
            // or digit.
            if (i > 0 && Character.isLetterOrDigit(folded.charAt(i - 1))) continue;
            for (Alias alias : aliases) {
                int end = i + alias.text().length();
                if (alias.text().isEmpty() || !folded.startsWith(alias.text(), i)
                        || (end < folded.length() && Character.isLetterOrDigit(folded.charAt(end)))) continue;
                // An alias already linked this chapter is still consumed below, so a shorter alias
                // cannot re-match inside the same words.
                if (SEEN.add(alias.id())) {
                    for (int c = i; c < end; c++) {
                        styles.set(c, styles.get(c).withInsertion(PREFIX + alias.id()));
                    }
                }
                // Setting i to end - 1 makes the loop's increment resume scanning right after the
                // match.
                i = end - 1;
                break;
            }
        }
    }

    /**
     * Decomposes each char with NFD, keeps only its base char and lowercases it, so "É" becomes
     * "e". Accents are dropped while the length is kept.
     */
    private static String fold(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            String decomposed = Normalizer.normalize(String.valueOf(text.charAt(i)), Normalizer.Form.NFD);
            out.append(Character.toLowerCase(decomposed.charAt(0)));
        }
        return out.toString();
    }

    /**
     * The item registry is checked before the fluid registry, and null means the id is in neither.
     */
    static Target target(Identifier id) {
        if (BuiltInRegistries.ITEM.containsKey(id)) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id));
            return new Target(stack, null, stack.getHoverName());
        }
        if (BuiltInRegistries.FLUID.containsKey(id)) {
            Fluid fluid = BuiltInRegistries.FLUID.getValue(id);
            return new Target(ItemStack.EMPTY, fluid, fluid.getFluidType().getDescription());
        }
        return null;
    }

    /**
     * Walks the line code point by code point, summing glyph widths. It closes a span whenever the
     * reference id changes, so adjacent different references give separate spans.
     */
    static List<Span> spans(Font font, FormattedCharSequence line) {
        List<Span> out = new ArrayList<>();
        // Single-element arrays let the lambda update these values.
        int[] x = {0};
        int[] start = {0};
        String[] current = {null};
        line.accept((index, style, codePoint) -> {
            String id = style.getInsertion() != null && style.getInsertion().startsWith(PREFIX)
                    ? style.getInsertion().substring(PREFIX.length()) : null;
            if (!Objects.equals(id, current[0])) {
                if (current[0] != null) out.add(new Span(start[0], x[0], Identifier.parse(current[0])));
                current[0] = id;
                start[0] = x[0];
            }
            // Width is added after the boundary check, so start records the left edge of the first
            // tagged glyph.
            x[0] += font.width(FormattedCharSequence.codepoint(codePoint, style));
            return true;
        });
        // A reference running to the end of the line is flushed here, because the lambda only
        // closes a span on a change.
        if (current[0] != null) out.add(new Span(start[0], x[0], Identifier.parse(current[0])));
        return out;
    }
}

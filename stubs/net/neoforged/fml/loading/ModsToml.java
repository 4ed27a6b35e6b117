// Stand-in for FML's reading of META-INF/neoforge.mods.toml (host loader), written for the stand-in launcher.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforgespi.language.IModInfo;

/**
 * The part of TOML a mods file uses: {@code [table]} and {@code [[array.of.tables]]} headers and
 * {@code key = value} lines with strings (basic, literal, or {@code '''}/{@code """} multi-line),
 * booleans and numbers. Each table is kept under its header name, array tables as several entries.
 */
final class ModsToml {
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

    ModsToml(InputStream in) throws IOException {
        Map<String, Object> table = new LinkedHashMap<>();
        tables.computeIfAbsent("", k -> new ArrayList<>()).add(table);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                String name = line.replaceAll("^\\[+|\\]+$", "").strip();
                table = new LinkedHashMap<>();
                tables.computeIfAbsent(name, k -> new ArrayList<>()).add(table);
                continue;
            }
            int eq = line.indexOf('=');
            String key = line.substring(0, eq).strip().replace("\"", "");
            String value = line.substring(eq + 1).strip();
            if (value.startsWith("'''") || value.startsWith("\"\"\"")) {
                String quote = value.substring(0, 3);
                StringBuilder text = new StringBuilder(value.substring(3));
                while (text.indexOf(quote) < 0) text.append('\n').append(reader.readLine());
                table.put(key, text.substring(0, text.indexOf(quote)).strip());
            } else if (value.startsWith("\"") || value.startsWith("'")) {
                table.put(key, value.substring(1, value.indexOf(value.charAt(0), 1)));
            } else {
                value = value.replaceAll("\\s*#.*$", "");
                table.put(key, value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value)
                        : value.contains(".") ? (Object) Double.valueOf(value) : (Object) Long.valueOf(value));
            }
        }
    }

    /** The tables under a header ({@code ""} for the top level), in file order. */
    List<Map<String, Object>> tables(String name) {
        return tables.getOrDefault(name, List.of());
    }

    /** The declared info of one [[mods]] entry. */
    IModInfo modInfo(Map<String, Object> mod) {
        String modId = (String) mod.get("modId");
        Map<String, Object> properties = tables("modproperties." + modId).stream().findFirst().orElse(Map.of());
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getDisplayName() {
                return (String) mod.getOrDefault("displayName", modId);
            }

            @Override
            public Map<String, Object> getModProperties() {
                return properties;
            }
        };
    }
}

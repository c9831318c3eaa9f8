/*
 * Holds the fixed set of menu palettes, created in a static initializer, and tracks which one is
 * current. Lookups by key fall back to the first registered palette. The current choice is stored
 * in Preferences as its position in registration order, not as its key. currentKey is loaded
 * lazily from that stored index and can be forced to reload with loadFor; it is changed through
 * setCurrentKey, which also writes the new index back.
 */
package com.Welneto.ModMenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of pure Java-coded themes. The selection is persisted as the
 * theme's index in registration order.
 */
public final class MenuThemes {

    /**
     * Maps key to palette; ORDER keeps the same keys as a list so a position can be stored and
     * read back.
     */
    private static final Map<String, MenuPalette> PALETTES = new LinkedHashMap<String, MenuPalette>();
    private static final List<String> ORDER = new ArrayList<String>();
    /**
     * Null until first loaded from Preferences or set, and cached after that.
     */
    private static String currentKey;
    /**
     * Preference entry that holds an int index into ORDER, not the key string.
     */
    private static final String PREF_KEY = "menu_theme_key";

    static {
        // Aurora — cool blue (default)
        register(new MenuPalette.Builder("aurora")
                .label("极光玻璃")
                .text(0xFFF8FAFC, 0xFFCBD5E1, 0xFF94A3B8)
                .surfaces(0xF0141F35, 0xE61E293B, 0xD92B3A55, 0xE6344A6B)
                .accent(0xFF38BDF8, 0xFF0284C7, 0x4038BDF8)
                .controls(0xFF0F3345, 0xFF41546E, 0xFF8FA3BC, 0xFF1E3A5F, 0xE6243447, 0xFF22D3EE, "#5EEAD4")
                .stroke(0xFF3A4A66)
                .radius(30f, 20f, 14f)
                .build());

        // Obsidian — deep black
        register(new MenuPalette.Builder("obsidian")
                .label("曜石黑")
                .text(0xFFF5F5F5, 0xFFD4D4D8, 0xFF9CA3AF)
                .surfaces(0xF00A0A0C, 0xE616161A, 0xD9252529, 0xE636363B)
                .accent(0xFFA78BFA, 0xFF7C3AED, 0x40A78BFA)
                .controls(0xFF1C1B22, 0xFF3F3F46, 0xFF9CA3AF, 0xFF27272A, 0xE62A2A2E, 0xFFC4B5FD, "#C4B5FD")
                .stroke(0xFF3F3F46)
                .radius(28f, 18f, 12f)
                .build());

        // Cyber — hot pink neon on dark glass
        register(new MenuPalette.Builder("cyber")
                .label("霓虹赛博")
                .text(0xFFFDF4FF, 0xFFF0ABFC, 0xFFC084FC)
                .surfaces(0xF01A0B2E, 0xE62A1348, 0xD9471D6B, 0xE65B2B85)
                .accent(0xFFF472B6, 0xFFBE185D, 0x40F472B6)
                .controls(0xFF330D4A, 0xFF5B4189, 0xFFAB9FC4, 0xFF3B1E63, 0xE6432A6B, 0xFFFB7185, "#FDA4AF")
                .stroke(0xFF6B3FA0)
                .radius(32f, 22f, 16f)
                .build());

        // Emerald — minty green calm
        register(new MenuPalette.Builder("emerald")
                .label("翡翠森")
                .text(0xFFF0FDF4, 0xFFBBF7D0, 0xFF86EFAC)
                .surfaces(0xF0062E1F, 0xE60E3B2A, 0xD9184D36, 0xE6236244)
                .accent(0xFF34D399, 0xFF059669, 0x4034D399)
                .controls(0xFF0A3D2B, 0xFF3D7360, 0xFF8FBDA9, 0xFF14503C, 0xE61A5340, 0xFF6EE7B7, "#6EE7B7")
                .stroke(0xFF2D6E54)
                .radius(30f, 20f, 14f)
                .build());

        // Daylight — light, high contrast, crisp
        register(new MenuPalette.Builder("daylight")
                .label("晨曦白")
                .text(0xFF0F172A, 0xFF334155, 0xFF526175)
                .surfaces(0xF7F8FAFC, 0xFAFFFFFF, 0xF2F1F5F9, 0xF2E2E8F0)
                .accent(0xFF2563EB, 0xFF1D4ED8, 0x332563EB)
                .controls(0xFFE2E8F0, 0xFFA9B6C7, 0xFF64748B, 0xFFDBEAFE, 0xF2E2E8F0, 0xFF2563EB, "#1D4ED8")
                .stroke(0xFFCBD5E1)
                .radius(28f, 18f, 12f)
                .light(true)
                .build());

        // Sakura — soft pink, light
        register(new MenuPalette.Builder("sakura")
                .label("樱花粉")
                .text(0xFF3F0E28, 0xFF6B2140, 0xFF7F4A62)
                .surfaces(0xF7FFF1F5, 0xFAFFFBFC, 0xF2FCE7EF, 0xF2F9D3E4)
                .accent(0xFFC2185B, 0xFF8E0E3E, 0x33C2185B)
                .controls(0xFFFCE7F3, 0xFFDDA3BF, 0xFF7E5163, 0xFFFBCFE8, 0xF2FCE7F3, 0xFFDB2777, "#9D174D")
                .stroke(0xFFF2C6DA)
                .radius(30f, 20f, 14f)
                .light(true)
                .build());
    }

    private MenuThemes() {
    }

    /**
     * Registering a key twice would replace its map entry but add a second ORDER entry, so all()
     * would list that palette twice.
     */
    private static void register(MenuPalette palette) {
        PALETTES.put(palette.key, palette);
        ORDER.add(palette.key);
    }

    public static List<String> keys() {
        // Returns a copy, so callers cannot reorder or extend the registry through it.
        return new ArrayList<String>(ORDER);
    }

    /**
     * Builds a fresh list on each call, in registration order: aurora, obsidian, cyber, emerald,
     * daylight, sakura.
     */
    public static List<MenuPalette> all() {
        List<MenuPalette> list = new ArrayList<MenuPalette>();
        for (String key : ORDER) {
            list.add(PALETTES.get(key));
        }
        return list;
    }

    public static MenuPalette get(String key) {
        MenuPalette p = PALETTES.get(key);
        // Unknown or null keys resolve to the default palette, so this returns a palette whenever
        // at least one is registered.
        return p != null ? p : defaultPalette();
    }

    public static MenuPalette defaultPalette() {
        // The default is whichever palette was registered first, here aurora.
        return PALETTES.get(ORDER.get(0));
    }

    public static String currentKey() {
        if (currentKey == null) {
            // With no stored context this answers with the first key but leaves currentKey null,
            // so a later call tries the load again.
            if (Preferences.context == null) return ORDER.get(0);
            currentKey = loadSavedKey(Preferences.context);
        }
        return currentKey;
    }

    public static MenuPalette loadFor(Context context) {
        if (context != null) {
            // Unlike currentKey(), this always rereads the stored index and replaces any cached
            // value.
            currentKey = loadSavedKey(context);
            return get(currentKey);
        }
        return current();
    }

    public static MenuPalette current() {
        return get(currentKey());
    }

    public static boolean setCurrentKey(String key) {
        if (key == null || !PALETTES.containsKey(key)) return false;
        // Picking the key that is already current returns false and writes nothing; currentKey()
        // may load the stored value first to decide this.
        if (key.equals(currentKey())) return false;
        currentKey = key;
        // Example: choosing "daylight" stores index 4.
        int index = ORDER.indexOf(key);
        // A failed write is swallowed; the method still returns true and the in-memory choice
        // holds for the rest of this process.
        try {
            Preferences.with(Preferences.context).commitInt(PREF_KEY, index);
        } catch (Throwable ignored) {
        }
        return true;
    }

    private static String loadSavedKey(Context context) {
        try {
            if (context == null) return ORDER.get(0);
            int index = Preferences.with(context).readInt(PREF_KEY, 0);
            // An out-of-range index, such as a stored 9 with six palettes, falls through to the
            // first palette, and so does any exception while reading.
            if (index >= 0 && index < ORDER.size()) {
                return ORDER.get(index);
            }
        } catch (Throwable ignored) {
        }
        return ORDER.get(0);
    }
}

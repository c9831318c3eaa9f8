/*
 * The menu's own settings in one private preferences file: the theme choice through
 * with(context), and each feature's last value under "<number>_<name>_<type>". The static context
 * is set by Menu before anything here is read. Every feature change is also written to MenuLog.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static final String PREF_NAME = "ModMenuPrefs";

    public static Context context;

    private final SharedPreferences pref;

    private Preferences(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Preferences with(Context context) {
        return new Preferences(context);
    }

    public void commitInt(String key, int value) {
        pref.edit().putInt(key, value).commit();
    }

    public int readInt(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    /**
     * Each type has its own key, so reading the int of a feature whose long was stored gives 0
     * rather than a ClassCastException.
     */
    private static String key(String name, int num, String type) {
        return num + "_" + name + "_" + type;
    }

    private static SharedPreferences prefs() {
        return with(context).pref;
    }

    public static int loadPrefInt(String name, int num) {
        return prefs().getInt(key(name, num, "int"), 0);
    }

    public static float loadPrefFloat(String name, int num) {
        return prefs().getFloat(key(name, num, "float"), 0f);
    }

    public static String loadPrefString(String name, int num) {
        return prefs().getString(key(name, num, "text"), "");
    }

    public static void changeFeatureInt(String name, int num, int value) {
        prefs().edit().putInt(key(name, num, "int"), value).apply();
        logChange(name, value);
    }

    public static void changeFeatureLong(String name, int num, long value) {
        prefs().edit().putLong(key(name, num, "long"), value).apply();
        logChange(name, value);
    }

    public static void changeFeatureFloat(String name, int num, float value) {
        prefs().edit().putFloat(key(name, num, "float"), value).apply();
        logChange(name, value);
    }

    public static void changeFeatureString(String name, int num, String value) {
        prefs().edit().putString(key(name, num, "text"), value).apply();
        logChange(name, value);
    }

    private static void logChange(String name, Object value) {
        MenuLog.append("功能", name + " = " + value);
    }
}

/*
 * Keeps typed per-feature settings in an in-memory map and mirrors them to the private
 * SharedPreferences file "FeatureSave". Every save or load first goes through getFeature, which
 * builds the map key from the feature number and name. On first use of a key, getFeature fills a
 * new Feature from whatever entries are already stored. Saves update the cached Feature and then,
 * while enableSave is true, write one preference entry whose key adds a type suffix. Loads read
 * only the cache and fall back to the caller's default when that type was never set, and clear and
 * clearAll drop both stored entries and cached objects.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class FeatureManager {
    /**
     * When false, save methods still update the cached Feature but write nothing, so those values
     * last only as long as this manager.
     */
    public boolean enableSave = true;
    private final SharedPreferences pref;
    private final Context context;
    /**
     * Cache keyed by featureKey; entries are created lazily by getFeature and removed by clear or
     * clearAll.
     */
    public final Map<String, Feature> featureList = new HashMap<>();

    public FeatureManager(Context context) {
        this.context = context.getApplicationContext();
        this.pref = context.getSharedPreferences("FeatureSave", Context.MODE_PRIVATE);
    }

    /**
     * Number comes first, so feature 3 named "Speed" gives "3_Speed", and its stored boolean lives
     * under "3_Speed_bool".
     */
    public String featureKey(String name, int featureNumber) {
        return featureNumber + "_" + name;
    }

    /**
     * Returns the single cached Feature for this key, creating it and reading persisted values
     * only on the first request, so later loads never touch the preferences file.
     */
    public Feature getFeature(String name, int featureNumber) {
        String key = featureKey(name, featureNumber);
        Feature feature = featureList.get(key);
        if (feature == null) {
            feature = new Feature();
            feature.featNum = featureNumber;
            feature.name = name;
            // Filled before being put into the map, so the object is complete when any caller
            // first sees it.
            loadAll(feature);
            featureList.put(key, feature);
        }
        return feature;
    }

    public void saveBool(String name, int featureNumber, boolean value) {
        Feature feature = getFeature(name, featureNumber);
        feature.boolValue = value;
        feature.hasBool = true;
        if (enableSave) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            pref.edit().putBoolean(featureKey(name, featureNumber) + "_bool", value).apply();
        }
    }

    public boolean loadBool(String name, int featureNumber, boolean defaultValue) {
        Feature feature = getFeature(name, featureNumber);
        // hasBool separates a stored false from a value never set, so the default is used only in
        // the latter case.
        return feature.hasBool ? feature.boolValue : defaultValue;
    }

    public void saveInt(String name, int featureNumber, int value) {
        Feature feature = getFeature(name, featureNumber);
        feature.intValue = value;
        feature.hasInt = true;
        if (enableSave) {
            pref.edit().putInt(featureKey(name, featureNumber) + "_int", value).apply();
        }
    }

    public int loadInt(String name, int featureNumber, int defaultValue) {
        Feature feature = getFeature(name, featureNumber);
        return feature.hasInt ? feature.intValue : defaultValue;
    }

    public void saveLong(String name, int featureNumber, long value) {
        Feature feature = getFeature(name, featureNumber);
        feature.longValue = value;
        feature.hasLong = true;
        if (enableSave) {
            pref.edit().putLong(featureKey(name, featureNumber) + "_long", value).apply();
        }
    }

    public long loadLong(String name, int featureNumber, long defaultValue) {
        Feature feature = getFeature(name, featureNumber);
        return feature.hasLong ? feature.longValue : defaultValue;
    }

    public void saveFloat(String name, int featureNumber, float value) {
        Feature feature = getFeature(name, featureNumber);
        feature.floatValue = value;
        feature.hasFloat = true;
        if (enableSave) {
            pref.edit().putFloat(featureKey(name, featureNumber) + "_float", value).apply();
        }
    }

    public float loadFloat(String name, int featureNumber, float defaultValue) {
        Feature feature = getFeature(name, featureNumber);
        return feature.hasFloat ? feature.floatValue : defaultValue;
    }

    public void saveDouble(String name, int featureNumber, double value) {
        Feature feature = getFeature(name, featureNumber);
        feature.doubleValue = value;
        feature.hasDouble = true;
        if (enableSave) {
            // SharedPreferences has no double type, so the value is stored as its decimal string
            // and loadAll parses it back.
            pref.edit().putString(featureKey(name, featureNumber) + "_double", String.valueOf(value)).apply();
        }
    }

    public double loadDouble(String name, int featureNumber, double defaultValue) {
        Feature feature = getFeature(name, featureNumber);
        return feature.hasDouble ? feature.doubleValue : defaultValue;
    }

    public void saveString(String name, int featureNumber, String value) {
        Feature feature = getFeature(name, featureNumber);
        feature.textValue = value;
        feature.hasText = true;
        if (enableSave) {
            pref.edit().putString(featureKey(name, featureNumber) + "_text", value).apply();
        }
    }

    public String loadString(String name, int featureNumber, String defaultValue) {
        Feature feature = getFeature(name, featureNumber);
        return feature.hasText ? feature.textValue : defaultValue;
    }

    public void saveShort(String name, int featureNumber, short value) {
        Feature feature = getFeature(name, featureNumber);
        feature.shortValue = value;
        feature.hasShort = true;
        // The short keeps its own cached field and flag, but is persisted through saveString, so
        // it shares the "_text" entry and replaces textValue with its decimal form; saveByte and
        // saveChar do the same.
        saveString(name, featureNumber, String.valueOf(value));
    }

    public short loadShort(String name, int featureNumber, short defaultValue) {
        Feature feature = getFeature(name, featureNumber);
        // Reads the cached short only; hasShort is set solely by saveShort, since loadAll restores
        // none of the short, byte or char fields.
        return feature.hasShort ? feature.shortValue : defaultValue;
    }

    public void saveByte(String name, int featureNumber, byte value) {
        Feature feature = getFeature(name, featureNumber);
        feature.byteValue = value;
        feature.hasByte = true;
        saveString(name, featureNumber, String.valueOf(value));
    }

    public byte loadByte(String name, int featureNumber, byte defaultValue) {
        Feature feature = getFeature(name, featureNumber);
        return feature.hasByte ? feature.byteValue : defaultValue;
    }

    public void saveChar(String name, int featureNumber, char value) {
        Feature feature = getFeature(name, featureNumber);
        feature.charValue = value;
        feature.hasChar = true;
        saveString(name, featureNumber, String.valueOf(value));
    }

    public char loadChar(String name, int featureNumber, char defaultValue) {
        Feature feature = getFeature(name, featureNumber);
        return feature.hasChar ? feature.charValue : defaultValue;
    }

    /**
     * Checks each of the six typed keys with contains so only entries actually stored set their
     * has flag; the fallback values given to the getters are never used for a present key.
     */
    private void loadAll(Feature feature) {
        String key = featureKey(feature.name, feature.featNum);
        if (pref.contains(key + "_bool")) {
            feature.boolValue = pref.getBoolean(key + "_bool", false);
            feature.hasBool = true;
        }
        if (pref.contains(key + "_int")) {
            feature.intValue = pref.getInt(key + "_int", 0);
            feature.hasInt = true;
        }
        if (pref.contains(key + "_long")) {
            feature.longValue = pref.getLong(key + "_long", 0L);
            feature.hasLong = true;
        }
        if (pref.contains(key + "_float")) {
            feature.floatValue = pref.getFloat(key + "_float", 0F);
            feature.hasFloat = true;
        }
        if (pref.contains(key + "_double")) {
            // A stored string that does not parse leaves hasDouble false, so loadDouble returns
            // the caller's default.
            try {
                feature.doubleValue = Double.parseDouble(pref.getString(key + "_double", "0"));
                feature.hasDouble = true;
            } catch (Exception ignored) {
            }
        }
        if (pref.contains(key + "_text")) {
            feature.textValue = pref.getString(key + "_text", "");
            feature.hasText = true;
        }
    }

    /**
     * Removes all six typed entries in one editor commit and drops the cached Feature, so the next
     * getFeature rebuilds it with nothing loaded.
     */
    public void clear(String name, int featureNumber) {
        String key = featureKey(name, featureNumber);
        pref.edit()
                .remove(key + "_bool")
                .remove(key + "_int")
                .remove(key + "_long")
                .remove(key + "_float")
                .remove(key + "_double")
                .remove(key + "_text")
                .apply();
        featureList.remove(key);
    }

    public void clearAll() {
        // Wipes every entry in the FeatureSave file, including keys not made by featureKey, then
        // empties the cache.
        pref.edit().clear().apply();
        featureList.clear();
    }

    /**
     * Plain value holder: each typed value pairs with a has flag recording whether it was ever set
     * or loaded, since the primitive defaults such as false or 0 could be real values.
     */
    public static class Feature {
        String name;
        int featNum;
        boolean hasBool;
        boolean boolValue;
        boolean hasInt;
        int intValue;
        boolean hasLong;
        long longValue;
        boolean hasFloat;
        float floatValue;
        boolean hasDouble;
        double doubleValue;
        boolean hasText;
        String textValue;
        boolean hasShort;
        short shortValue;
        boolean hasByte;
        byte byteValue;
        boolean hasChar;
        char charValue;
    }

}

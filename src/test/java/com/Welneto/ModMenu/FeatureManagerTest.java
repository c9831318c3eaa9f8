/*
 * Checks that FeatureManager keeps feature values under a feature name and number, so that a
 * second manager on the same application reads them back from the "FeatureSave" shared
 * preferences. The tests cover each typed save and load pair, the short, byte and char types that
 * write the string entry, clearing one feature or the whole file, and the enableSave flag. A fresh
 * manager on the same application is the check that a value reached storage and was not only held
 * in memory.
 */
package com.Welneto.ModMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typed feature settings. */
@RunWith(RobolectricTestRunner.class)
public class FeatureManagerTest {

    /**
     * Every manager in a test is built on this one application, so they all share one preferences
     * store.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachTypeSurvivesANewManager_andAStoredFalseOrZeroIsNotUnset() {
        FeatureManager fm = new FeatureManager(app);
        // False and 0 are stored on purpose: the loads below pass true and -1 as defaults, so a
        // missing entry would show up as the default.
        fm.saveBool("f", 1, false);
        fm.saveInt("f", 1, 0);
        // 1L << 40 is 1099511627776, which is beyond int range, so a long kept as an int would not
        // read back equal.
        fm.saveLong("f", 1, 1L << 40);
        fm.saveFloat("f", 1, 1.5f);
        fm.saveDouble("f", 1, 2.25);
        fm.saveString("f", 1, "文本");

        FeatureManager fresh = new FeatureManager(app);
        assertFalse(fresh.loadBool("f", 1, true));
        assertEquals(0, fresh.loadInt("f", 1, -1));
        assertEquals(1L << 40, fresh.loadLong("f", 1, -1L));
        assertEquals(1.5f, fresh.loadFloat("f", 1, -1f), 0f);
        assertEquals(2.25, fresh.loadDouble("f", 1, -1), 0);
        assertEquals("文本", fresh.loadString("f", 1, null));
        // Number 2 under the same name was never saved, so the -1 default comes back.
        assertEquals(-1, fresh.loadInt("f", 2, -1));
    }

    @Test
    public void shortByteAndCharShareTheTextEntry_andAreNotRestoredAsTheirOwnType() {
        FeatureManager fm = new FeatureManager(app);
        fm.saveShort("f", 1, (short) 7);
        // The short reaches the text entry as its decimal form "7".
        assertEquals("7", fm.loadString("f", 1, null));
        fm.saveByte("f", 1, (byte) -3);
        fm.saveChar("f", 1, 'x');
        // Byte and char have since overwritten the text entry with "x", yet this manager still
        // returns 7, so the short comes from its memory.
        assertEquals((short) 7, fm.loadShort("f", 1, (short) 0));

        FeatureManager fresh = new FeatureManager(app);
        assertEquals("x", fresh.loadString("f", 1, null));
        // A fresh manager has only the text entry "x" to go on and returns the byte default 0.
        assertEquals((byte) 0, fresh.loadByte("f", 1, (byte) 0));
    }

    @Test
    public void clearDropsOneFeature_clearAllEverything() {
        FeatureManager fm = new FeatureManager(app);
        fm.saveInt("a", 1, 5);
        fm.saveString("b", 2, "keep");
        // This key is written straight into the same file, without the manager, to show that
        // clearAll empties the whole file.
        app.getSharedPreferences("FeatureSave", Context.MODE_PRIVATE).edit().putInt("other", 1).apply();

        fm.clear("a", 1);
        assertEquals(-1, fm.loadInt("a", 1, -1));
        // Clearing feature a number 1 leaves b number 2 in storage.
        assertEquals("keep", new FeatureManager(app).loadString("b", 2, null));

        fm.clearAll();
        assertNull(new FeatureManager(app).loadString("b", 2, null));
        assertFalse(app.getSharedPreferences("FeatureSave", Context.MODE_PRIVATE).contains("other"));
    }

    @Test
    public void withoutSavingValuesStayInMemory_andAnUnparsableDoubleGivesTheDefault() {
        FeatureManager fm = new FeatureManager(app);
        // With saving off, this manager reads 9 back from memory, and a fresh one finds nothing
        // and gets -1.
        fm.enableSave = false;
        fm.saveInt("f", 1, 9);
        assertEquals(9, fm.loadInt("f", 1, -1));
        assertEquals(-1, new FeatureManager(app).loadInt("f", 1, -1));

        // The unparsable "abc" sits under "3_d_double", and loading feature d number 3 must return
        // the 4.5 default without failing.
        app.getSharedPreferences("FeatureSave", Context.MODE_PRIVATE).edit().putString("3_d_double", "abc").apply();
        assertEquals(4.5, new FeatureManager(app).loadDouble("d", 3, 4.5), 0);
    }
}

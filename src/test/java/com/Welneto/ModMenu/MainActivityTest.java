/*
 * Checks what MainActivity does on setup. While Robolectric reports that overlay permission is
 * missing, it opens the system screen that grants that permission for this package. Once the
 * permission is held, it starts the Launcher service instead.
 */
package com.Welneto.ModMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutOverlayPermissionOpensTheSettingsScreen_withItStartsLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The permission is denied, so the started activity must be the settings intent whose data
        // is "package:" followed by this app's package name.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        // While the permission is missing, no service is started.
        assertEquals(null, shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Launcher.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

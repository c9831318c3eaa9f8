/*
 * The app's launcher activity, the screen the menu floats over. Each time it comes to the front it
 * either sends the user to the system's overlay-permission screen for this package or, once that
 * permission is granted, starts the Launcher service that shows the menu.
 */
package com.Welneto.ModMenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class MainActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        if (!Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } else {
            startService(new Intent(this, Launcher.class));
        }
    }
}

/*
 * The README's start command: does Android's and the user's part of starting the app under
 * Robolectric, then prints each window on screen and writes a PNG of each to target/screens/.
 * Like the game, it first loads the native overlay library: here the stand-in from stubs/.
 * Its name does not end in Test, so the test command leaves it out.
 */
package com.Welneto.ModMenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.load(new File("target/libimgui_overlay_stub.so").getAbsolutePath());
        // The user grants the overlay permission and opens the app; Android creates the service
        // that MainActivity asks for.
        AppDriver.start();
        List<View> windows = AppDriver.windows();
        // Android creates the surface of the overlay window that Menu added, and sizes it.
        // Robolectric's holder has no Surface, so the view's own Surface object is handed in.
        for (View v : windows) {
            if (v instanceof ImGuiSurfaceView) {
                ImGuiSurfaceView overlay = (ImGuiSurfaceView) v;
                final Surface surface = ReflectionHelpers.getField(overlay, "mSurface");
                final SurfaceHolder fake = overlay.getHolder();
                SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
                        SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                        (proxy, method, args) -> method.getName().equals("getSurface")
                                ? surface : method.invoke(fake, args));
                overlay.surfaceCreated(holder);
                overlay.surfaceChanged(holder, PixelFormat.TRANSLUCENT, overlay.getWidth(), overlay.getHeight());
            }
        }
        // The main looper runs for a few seconds, and Launcher's check with it once a second.
        for (int second = 0; second < 3; second++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < windows.size(); i++) {
            View v = windows.get(i);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            File png = new File(dir, "window-" + i + "-" + v.getClass().getSimpleName() + ".png");
            System.out.println("window " + i + ": " + v.getClass().getName() + " " + v.getWidth() + "x"
                    + v.getHeight() + " at " + lp.x + "," + lp.y + " type " + lp.type + " -> " + png);
            if (v.getWidth() == 0 || v.getHeight() == 0) continue;
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("log:");
        for (String line : MenuLog.snapshot()) System.out.println("  " + line);
    }
}

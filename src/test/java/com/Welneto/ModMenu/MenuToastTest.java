/*
 * Checks that each MenuToast kind adds its own overlay window. Newer toasts stack at larger y,
 * starting from 12 and stepping by 46, and the stack closes up when an older toast leaves. The
 * main looper is advanced to drive each toast's timeout, and dismiss then removes every toast
 * window still open.
 */
package com.Welneto.ModMenu;

import static com.Welneto.ModMenu.AppDriver.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Status toasts. */
@RunWith(RobolectricTestRunner.class)
public class MenuToastTest {

    private static int y(View toast) {
        // A toast's place in the stack is the y offset of its window's layout params.
        return ((WindowManager.LayoutParams) toast.getLayoutParams()).y;
    }

    @Test
    public void eachKindAddsAWindow_newerStackAbove_theStackClosesUp_andDismissRemovesAll() {
        Context app = RuntimeEnvironment.getApplication();
        MenuToast.ok(app, true, "一");
        // The one-second gap makes the first toast older, so it times out before the second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MenuToast.warn(app, true, "二");
        ShadowLooper.idleMainLooper();
        View first = windows().get(0);
        View second = windows().get(1);
        assertEquals(12, y(first));
        assertEquals(12 + 46, y(second));

        // The first leaves 2.4 s after it came, and the second takes its place.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(12, y(second));
        assertFalse(windows().contains(first));

        MenuToast.error(app, true, "三");
        MenuToast.info(app, true, "四");
        // A null kind still shows a toast.
        MenuToast.show(app, true, null, "ok");
        ShadowLooper.idleMainLooper();
        assertEquals(3, windows().size());

        MenuToast.dismiss(false);
        // dismiss(false) removes every toast window at once.
        assertEquals(0, windows().size());
    }
}

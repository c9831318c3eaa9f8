/*
 * Test helper: starts the app the way Android and the user do, and finds and taps views in its
 * windows.
 */
package com.Welneto.ModMenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

final class AppDriver {

    private AppDriver() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants the overlay permission, opens MainActivity and creates the service that it asks for.
     * Frames then come only as the clock is moved on: the title's endless gradient would
     * otherwise let every idle run the clock seconds ahead.
     */
    static ServiceController<Launcher> start() {
        ShadowChoreographer.setPaused(true);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(app()).getNextStartedService();
        ServiceController<Launcher> launcher =
                Robolectric.buildService(Launcher.class, service).create().startCommand(0, 1);
        settle();
        return launcher;
    }

    /**
     * Runs what is due on the main thread and lets a frame pass, so views are laid out.
     */
    static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * The TextView showing text in the topmost window that has one, or null.
     */
    static TextView text(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            TextView found = find(windows.get(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static TextView find(View view, final String text) {
        return (TextView) search(view, v -> v instanceof TextView
                && text.equals(((TextView) v).getText().toString()));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View view, Class<T> type) {
        return (T) search(view, type::isInstance);
    }

    private static View search(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = search(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the text as a finger does: the click goes to the nearest clickable view holding it.
     */
    static void tap(String text) {
        View view = text(text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        settle();
    }
}

/*
 * A small floating window that lists MenuLog's lines, newest at the bottom, and follows each new
 * line through MenuLog's listener while it is shown. It takes neither focus nor touches, so the
 * game and the menu keep their input. Launcher hides it with the menu when the app leaves the
 * foreground.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

public final class MenuLogWindow {

    private static WindowManager wm;
    private static ScrollView window;
    private static TextView text;

    private MenuLogWindow() {}

    public static boolean isShowing() {
        return window != null;
    }

    public static void show(Context context) {
        if (window != null) return;
        MenuStyle style = new MenuStyle(context, new MenuConfig());
        MenuPalette p = style.palette();
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        text = new TextView(context);
        text.setTextColor(p.TEXT_SECONDARY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(10f));
        text.setPadding(style.dp(8), style.dp(8), style.dp(8), style.dp(8));

        window = new ScrollView(context);
        window.setBackground(style.createCard(MenuStyle.withAlpha(p.GLASS_PANEL, 0.88f), p.RADIUS_SMALL));
        window.addView(text);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                style.dp(260), style.dp(160),
                Menu.overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.x = style.dp(8);
        lp.y = style.dp(8);
        wm.addView(window, lp);

        refresh();
        MenuLog.setListener(new MenuLog.Listener() {
            @Override
            public void onLogAppended(String line) {
                refresh();
            }
        });
    }

    public static void hide() {
        if (window == null) return;
        MenuLog.setListener(null);
        try {
            wm.removeView(window);
        } catch (Throwable ignored) {
        }
        window = null;
        text = null;
    }

    /**
     * Does nothing until show has run.
     */
    public static void setAppVisible(boolean visible) {
        if (window != null) window.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Lists the whole buffer again, so a clear or the 500-line cap shows as well as a new line.
     */
    private static void refresh() {
        if (text == null) return;
        text.setText(TextUtils.join("\n", MenuLog.snapshot()));
        window.post(new Runnable() {
            @Override
            public void run() {
                if (window != null) window.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}

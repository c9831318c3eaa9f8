/*
 * Shows short status messages as separate small windows added through the WindowManager. Each
 * message is a rounded panel holding a coloured badge for its kind and a one-line label. Every
 * public show call posts to the main looper, so stack changes and window operations run on one
 * thread. Entries are kept oldest first; after each add or fade-out, reflow sets each window's
 * offset from the bottom-right corner from its index, so the oldest sits lowest and newer ones
 * stack above it. Each entry fades itself out after SHOW_MS, and dismiss clears them all, with or
 * without the fade.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Floating glass status toast. Slides in from the right edge, stacks
 * vertically as new toasts arrive and auto-dismisses after SHOW_MS.
 */
public final class MenuToast {

    /**
     * Entries stay 2.4 s before their timeout runnable fades them out.
     */
    private static final long SHOW_MS = 2400L;
    private static final int TEXT_MAX_DP = 300;
    private static final int EDGE_MARGIN_DP = 12;
    /**
     * Vertical step in dp between neighbouring entries in the stack.
     */
    private static final int GAP_DP = 46;
    private static final int RADIUS_DP = 20;
    private static final int ICON_DP = 20;

    /**
     * Oldest first; an entry's index decides its vertical slot.
     */
    private static final ArrayList<ToastEntry> stack = new ArrayList<ToastEntry>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Reassigned by every build() and then reused by addView, reflow and removeNow.
     */
    private static WindowManager wm;

    private MenuToast() {
    }

    /**
     * Uses whichever palette MenuThemes reports as current at the time of the call.
     */
    public static void show(final Context context, final boolean overlay, final String text, final String kind) {
        show(context, overlay, text, kind, MenuThemes.current());
    }

    public static void ok(Context context, boolean overlay, String text) {
        show(context, overlay, text, "ok");
    }

    public static void warn(Context context, boolean overlay, String text) {
        show(context, overlay, text, "warn");
    }

    public static void error(Context context, boolean overlay, String text) {
        show(context, overlay, text, "error");
    }

    public static void info(Context context, boolean overlay, String text) {
        show(context, overlay, text, "info");
    }

    public static void show(final Context context, final boolean overlay, final String text,
                            final String kind, final MenuPalette palette) {
        // A null context or text is dropped silently; a null kind falls back to the info style.
        if (context == null || text == null) return;
        final Context app = context.getApplicationContext();
        // Posting defers the work to the main thread even when the caller is already on it, so
        // calls from any thread are handled in order.
        main.post(new Runnable() {
            public void run() {
                // Any failure while building or adding the window discards that toast without
                // reporting it.
                try {
                    enqueue(app, overlay, text, kind, palette);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    private static void enqueue(final Context context, boolean overlay,
                                final String text, final String kind, final MenuPalette palette) {
        // Starting slot is the next free index; with two toasts already shown, the new one starts
        // 2*46+12 = 104 dp above the bottom edge.
        int baseYDp = stack.size() * GAP_DP + EDGE_MARGIN_DP;
        final ToastEntry entry = build(context, overlay, text, kind, palette, baseYDp);

        // Added to the stack only once its window is up, so a failed add leaves no empty slot.
        wm.addView(entry.view, entry.params);
        stack.add(entry);
        animateIn(entry.view);

        // The timer is posted on the toast's own view so that dismiss can cancel it with
        // removeCallbacks on the same view.
        entry.view.postDelayed(entry.timeout, SHOW_MS);

        // Reflow all entries to their new stack position so they never overlap.
        reflow();
    }

    private static void reflow() {
        for (int i = 0; i < stack.size(); i++) {
            ToastEntry e = stack.get(i);
            // Recomputed from the current index, so when an entry lower down leaves, every entry
            // above it moves down one 46 dp step.
            e.params.y = px(e.view.getContext(), i * GAP_DP + EDGE_MARGIN_DP);
            try {
                wm.updateViewLayout(e.view, e.params);
            } catch (Throwable ignored) {
            }
        }
    }

    private static ToastEntry build(Context context, boolean overlay, String text,
                                    String kind, MenuPalette palette, int baseYDp) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Root: a glass pill
        final LinearLayout pill = new LinearLayout(context);
        pill.setOrientation(LinearLayout.HORIZONTAL);
        pill.setGravity(Gravity.CENTER_VERTICAL);
        pill.setPadding(px(context, 12f), px(context, 8f), px(context, 14f), px(context, 8f));

        GradientDrawable bg = new GradientDrawable();
        float radius = px(context, RADIUS_DP);
        bg.setCornerRadius(radius);
        // Light palettes get a slightly more opaque panel, 97% against 96%.
        bg.setColor(palette.light
                ? MenuStyle.withAlpha(palette.GLASS_PANEL, 0.97f)
                : MenuStyle.withAlpha(palette.GLASS_PANEL, 0.96f));
        // The stroke width is 1 raw pixel, not dp.
        bg.setStroke(1, MenuStyle.withAlpha(palette.STROKE_COLOR, 0.75f));
        pill.setBackground(bg);
        pill.setElevation(px(context, 4f));

        // Kind dot: small circle in kind color with white check/glyph inside
        TextView icon = new TextView(context);
        icon.setText(iconText(kind));
        icon.setTextColor(0xFFFFFFFF);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        icon.setTypeface(null, Typeface.BOLD);
        icon.setGravity(Gravity.CENTER);
        icon.setIncludeFontPadding(false);
        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setShape(GradientDrawable.OVAL);
        iconBg.setColor(iconColor(kind));
        icon.setBackground(iconBg);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                px(context, ICON_DP), px(context, ICON_DP));
        pill.addView(icon, iconLp);

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTypeface(null, Typeface.BOLD);
        label.setTextColor(palette.TEXT_PRIMARY);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setIncludeFontPadding(false);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelLp.leftMargin = px(context, 8f);
        // Text wider than 300 dp is cut to a single line that ends in an ellipsis.
        label.setMaxWidth(px(context, TEXT_MAX_DP));
        pill.addView(label, labelLp);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Overlay toasts use TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE below that;
        // otherwise the window is an application-level one.
        lp.type = overlay
                ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE)
                : WindowManager.LayoutParams.TYPE_APPLICATION;
        // The window takes neither focus nor touches, so input reaches whatever lies beneath it.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Bottom-right stack, margin from right edge
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        // With END and BOTTOM gravity, x is the distance from the right edge and y the distance up
        // from the bottom.
        lp.x = px(context, EDGE_MARGIN_DP);
        lp.y = px(context, baseYDp);

        return new ToastEntry(pill, lp,
                new Runnable() {
                    public void run() {
                        // Looks the entry up by its view because the entry does not exist yet when
                        // this runnable is made; the lookup finds nothing if the entry has already
                        // left the stack.
                        ToastEntry self = findByView(pill);
                        if (self != null) removeEntry(self);
                    }
                },
                baseYDp);
    }

    private static void animateIn(View pill) {
        pill.setAlpha(0f);
        // Starts transparent and 60 dp to the right, then slides left into place over 260 ms.
        pill.setTranslationX(px(pill.getContext(), 60f));
        pill.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(260)
                .setInterpolator(new DecelerateInterpolator(1.6f))
                .start();
    }

    /**
     * Unknown or null kinds get the info glyph; comparing from the literal means a null kind is
     * accepted.
     */
    private static String iconText(String kind) {
        if ("ok".equals(kind)) return "✓";
        if ("warn".equals(kind)) return "!";
        if ("error".equals(kind)) return "✕";
        return "i";
    }

    private static int iconColor(String kind) {
        if ("ok".equals(kind)) return 0xFF34C759;
        if ("warn".equals(kind)) return 0xFFFF9500;
        if ("error".equals(kind)) return 0xFFFF3B30;
        return 0xFF0A84FF;
    }

    public static void dismiss(boolean fade) {
        // Walking backwards keeps the remaining indexes valid while entries are taken out of the
        // list.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ToastEntry e = stack.get(i);
            // Cancels the pending auto-dismiss so it cannot fire for an entry that is already
            // being removed.
            e.view.removeCallbacks(e.timeout);
            if (!fade) {
                // Without fade the window goes at once, and no reflow is needed because every
                // entry is removed.
                removeNow(e.view);
                stack.remove(i);
            } else {
                fadeOutRemove(e);
            }
        }
    }

    private static void fadeOutRemove(final ToastEntry entry) {
        // Taken out of the stack first so the reflow below closes the gap while the fade is still
        // running.
        stack.remove(entry);
        final View v = entry.view;
        v.animate().alpha(0f).translationX(px(v.getContext(), 60f))
                .setDuration(220L)
                .setInterpolator(new AccelerateInterpolator(1.4f))
                .withEndAction(new Runnable() {
                    public void run() { removeNow(v); }
                })
                .start();
        reflow();
    }

    private static ToastEntry findByView(View v) {
        for (ToastEntry e : stack) if (e.view == v) return e;
        return null;
    }

    private static void removeEntry(ToastEntry entry) {
        // Skips entries that have already left the stack.
        if (!stack.contains(entry)) return;
        fadeOutRemove(entry);
    }

    private static void removeNow(View v) {
        try {
            // Uses the most recently obtained window manager; errors such as removing a view that
            // is not attached are ignored.
            if (wm != null) wm.removeView(v);
        } catch (Throwable ignored) {
        }
    }

    @Deprecated
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value * MenuMetrics.scale(),
                context.getResources().getDisplayMetrics());
    }

    /**
     * Plain dp-to-pixel conversion using the context's display metrics, truncated to int; 20 dp at
     * density 2.0 gives 40 px.
     */
    private static int px(Context context, float value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Pairs a toast window with its layout params and its auto-dismiss runnable, so reflow can
     * move it and dismiss can cancel its timer.
     */
    private static final class ToastEntry {
        final View view;
        final WindowManager.LayoutParams params;
        final Runnable timeout;
        final int baseYDp;
        ToastEntry(View view, WindowManager.LayoutParams params, Runnable timeout, int baseYDp) {
            this.view = view;
            this.params = params;
            this.timeout = timeout;
            this.baseYDp = baseYDp;
        }
    }
}

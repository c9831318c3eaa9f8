/*
 * Draws a slim custom scroll indicator next to a ScrollView. attach adds a track view and a thumb
 * view to the ScrollView's FrameLayout parent, then routes scroll and global-layout events into
 * update. update derives the thumb's height and position from the heights of the scroll view and
 * its first child. Scroll-driven updates brighten the thumb and schedule a fade back to idle;
 * layout-driven updates simply set the idle alpha.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class MenuScrollBar {

    private static final float WIDTH_DP = 3f;
    private static final float IDLE_ALPHA = 0.35f;

    private final Context context;
    private final MenuStyle style;
    private final ScrollView scrollView;
    private View thumb;
    private View track;
    private boolean attached;
    /**
     * Holds the pending fade runnable so that a newer scroll can cancel it.
     */
    private Runnable fadeOut;

    public MenuScrollBar(Context context, MenuStyle style, ScrollView scrollView) {
        this.context = context;
        this.style = style;
        this.scrollView = scrollView;
    }

    private int dp(float v) { return style.dp(v); }

    public void attach() {
        // If the parent is not a FrameLayout nothing is added and attached stays false. thumb then
        // stays null, which turns update, refreshColor and notifyContentChanged into no-ops.
        if (attached || scrollView == null) return;
        ViewGroup parent = (ViewGroup) scrollView.getParent();
        if (!(parent instanceof FrameLayout)) return;

        track = new View(context);
        GradientDrawable td = new GradientDrawable();
        td.setColor(MenuStyle.withAlpha(style.palette().TEXT_MUTED, 0.1f));
        td.setCornerRadius(dp(WIDTH_DP));
        track.setBackground(td);
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(
                dp(WIDTH_DP), ViewGroup.LayoutParams.MATCH_PARENT);
        // The track is inset 2dp at top and bottom. This matches the 2dp thumb offset and the
        // trackH = viewH - 4dp used in update.
        tp.gravity = Gravity.TOP | Gravity.END;
        tp.rightMargin = dp(1);
        tp.topMargin = dp(2);
        tp.bottomMargin = dp(2);
        parent.addView(track, tp);
        // The track stays hidden until update finds content taller than the view.
        track.setVisibility(View.GONE);

        thumb = new View(context);
        GradientDrawable d = new GradientDrawable();
        d.setColor(MenuStyle.withAlpha(style.palette().ACCENT, 0.85f));
        d.setCornerRadius(dp(WIDTH_DP));
        thumb.setBackground(d);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(WIDTH_DP), dp(24));
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.rightMargin = dp(1);
        lp.topMargin = dp(2);
        parent.addView(thumb, lp);
        thumb.setAlpha(IDLE_ALPHA);

        // A View holds a single scroll-change listener, so this replaces any listener already set
        // on the ScrollView.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int ox, int oy) {
                update(false);
            }
        });
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                update(true);
            }
        });

        attached = true;
        // Posted so the first computation runs after layout, once heights are known.
        thumb.post(new Runnable() {
            @Override public void run() { update(true); }
        });
    }

    private void update(boolean contentChanged) {
        if (thumb == null || scrollView == null) return;
        View content = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0) : null;
        if (content == null) {
            thumb.setVisibility(View.GONE);
            return;
        }
        int viewH = scrollView.getHeight();
        int contentH = content.getHeight();
        // With no measured height, or content that fits, there is nothing to scroll and both views
        // are hidden.
        if (viewH <= 0 || contentH <= viewH) {
            thumb.setVisibility(View.GONE);
            if (track != null) track.setVisibility(View.GONE);
            return;
        }
        thumb.setVisibility(View.VISIBLE);
        if (track != null) track.setVisibility(View.VISIBLE);

        int trackH = viewH - dp(4);
        // Thumb height is proportional to the visible fraction, clamped to at least 32dp and at
        // most 60% of the track. With dp(x) = x, viewH 400 and contentH 1600 give trackH 396 and
        // thumbH 99. At scrollY 600 of range 1200, ratio is 0.5, so top = 2 + 148 = 150.
        int thumbH = (int) (trackH * ((float) viewH / contentH));
        thumbH = Math.max(dp(32), Math.min(thumbH, (int) (trackH * 0.6f)));

        int scrollRange = contentH - viewH;
        // Clamping keeps ratio within 0..1 even if the reported scroll position is outside the
        // range.
        int scrollY = Math.max(0, Math.min(scrollView.getScrollY(), scrollRange));
        float ratio = scrollY / (float) scrollRange;
        int top = dp(2) + (int) ((trackH - thumbH) * ratio);

        ViewGroup.LayoutParams lp = thumb.getLayoutParams();
        // Setting layout params requests a layout, which fires the global layout listener and
        // calls update again. Checking the height first stops that loop once the size is settled.
        if (lp.height != thumbH) {
            lp.height = thumbH;
            thumb.setLayoutParams(lp);
        }
        // setY places the thumb's top directly at the computed position, independent of its layout
        // margin.
        thumb.setY(top);

        // A finished fade still holds its alpha, which would multiply the alpha set here.
        thumb.clearAnimation();
        if (!contentChanged) {
            thumb.setAlpha(0.9f);
            scheduleFadeOut();
        } else {
            thumb.setAlpha(IDLE_ALPHA);
        }
    }

    private void scheduleFadeOut() {
        // Cancelling the pending fade keeps the thumb bright while scrolling continues, so it
        // fades 1200 ms after the last scroll.
        if (fadeOut != null) thumb.removeCallbacks(fadeOut);
        fadeOut = new Runnable() {
            @Override
            public void run() {
                if (thumb == null) return;
                AlphaAnimation a = new AlphaAnimation(0.9f, IDLE_ALPHA);
                a.setDuration(320);
                // fillAfter keeps the thumb at the idle alpha once the animation ends.
                a.setFillAfter(true);
                // The animation's alpha then stands alone instead of multiplying the 0.9 from update.
                thumb.setAlpha(1f);
                thumb.startAnimation(a);
            }
        };
        thumb.postDelayed(fadeOut, 1200);
    }

    /**
     * Builds fresh backgrounds so the track and thumb pick up the palette's current colors.
     */
    public void refreshColor() {
        if (thumb == null) return;
        GradientDrawable d = new GradientDrawable();
        d.setColor(MenuStyle.withAlpha(style.palette().ACCENT, 0.85f));
        d.setCornerRadius(dp(WIDTH_DP));
        thumb.setBackground(d);
        if (track != null) {
            GradientDrawable td = new GradientDrawable();
            td.setColor(MenuStyle.withAlpha(style.palette().TEXT_MUTED, 0.1f));
            td.setCornerRadius(dp(WIDTH_DP));
            track.setBackground(td);
        }
    }

    /**
     * Posted so the recomputation sees the sizes of newly laid-out content.
     */
    public void notifyContentChanged() {
        if (thumb == null) return;
        thumb.post(new Runnable() {
            @Override public void run() { update(true); }
        });
    }
}

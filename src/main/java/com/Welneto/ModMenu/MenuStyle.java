/*
 * Central factory for the menu's drawables and unit conversions, with colors and radii taken from
 * the palette that MenuConfig supplies. dp applies MenuMetrics.scale before the platform density
 * conversion, so every size made here follows that global scale. Most press-feedback factories
 * wrap a GradientDrawable in MenuRipple, using a translucent ACCENT color and a clip radius equal
 * to the content's corner radius.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

public class MenuStyle {

    private final Context context;
    private final MenuConfig cfg;

    public MenuStyle(Context context, MenuConfig config) {
        this.context = context;
        this.cfg = config;
    }

    public Context context() { return context; }

    public MenuConfig config() { return cfg; }

    public MenuPalette palette() { return cfg.palette(); }

    /**
     * The result is truncated toward zero. At scale 1.5 and density 2.75, dp(3) is 3 × 1.5 × 2.75
     * = 12.375, which becomes 12.
     */
    public int dp(float value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value * MenuMetrics.scale(),
                context.getResources().getDisplayMetrics());
    }

    public static float sp(float value) { return MenuMetrics.sp(value); }

    public static int withAlpha(int color, float alpha) {
        // Clamps alpha to 0..1, keeps the RGB bits and replaces the alpha byte entirely. For
        // example, 0.30 becomes 76 (0x4C), whatever alpha the input color had.
        int a = (int) (Math.max(0f, Math.min(1f, alpha)) * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    public Drawable createSurface(int color, float radiusDp) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(dp(radiusDp));
        return gd;
    }

    /**
     * Builds a vertical gradient from GLASS_BACKGROUND at 0.94 alpha down to MENU_BACKGROUND at
     * 0.99, with the standard 1dp stroke.
     */
    public Drawable createGlassPanel(int color, float radiusDp) {
        MenuPalette p = palette();
        return createCardGradient(
                withAlpha(p.GLASS_BACKGROUND, 0.94f),
                withAlpha(p.MENU_BACKGROUND, 0.99f),
                radiusDp);
    }

    /**
     * radius is in dp, like every radius taken by these factories.
     */
    public GradientDrawable createCard(int color, float radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(dp(radius));
        gd.setStroke(dp(1), palette().STROKE_COLOR);
        return gd;
    }

    public Drawable createCardPlain(int color, float radius) {
        return createSurface(color, radius);
    }

    public GradientDrawable createCardGradient(int topColor, int bottomColor, float radius) {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{topColor, bottomColor});
        gd.setCornerRadius(dp(radius));
        gd.setStroke(dp(1), palette().STROKE_COLOR);
        return gd;
    }

    /**
     * The ripple clip radius uses the same dp conversion as the card's corners, so the ripple
     * stays inside the stroked outline.
     */
    public Drawable createButtonSelector(int normalColor, int pressedColor) {
        float radius = palette().RADIUS_CARD;
        Drawable content = createCard(normalColor, radius);
        return new MenuRipple(content, withAlpha(palette().ACCENT, 0.30f), dp(radius));
    }

    public Drawable createRowSelector() {
        return createRowSelector(Color.TRANSPARENT);
    }

    /**
     * pressedColor is a constant fill under the ripple; with the transparent default only the
     * ripple is visible.
     */
    public Drawable createRowSelector(int pressedColor) {
        MenuPalette p = palette();
        GradientDrawable content = new GradientDrawable();
        content.setColor(pressedColor);
        content.setCornerRadius(dp(p.RADIUS_CARD));
        return new MenuRipple(content, withAlpha(p.ACCENT, 0.32f), dp(p.RADIUS_CARD));
    }

    public Drawable withRipple(Drawable content) {
        return withRipple(content, palette().RADIUS_CARD);
    }

    public Drawable withRipple(Drawable content, float radiusDp) {
        MenuPalette p = palette();
        return new MenuRipple(content, withAlpha(p.ACCENT, 0.32f), dp(radiusDp));
    }

    public Drawable createRowPressedSelector() {
        return createRowSelector(Color.TRANSPARENT);
    }

    public Drawable createButtonStateSelector(int normalColor, int pressedColor) {
        return createButtonSelector(normalColor, pressedColor);
    }

    /**
     * The CARD fill and the ripple clip share RADIUS_SMALL, so both have matching corners.
     */
    public Drawable createNavStateSelector() {
        MenuPalette p = palette();
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(p.CARD);
        normal.setCornerRadius(dp(p.RADIUS_SMALL));
        return new MenuRipple(normal, withAlpha(p.ACCENT, 0.34f), dp(p.RADIUS_SMALL));
    }

    public Drawable createNavSelectedState() {
        MenuPalette p = palette();
        return new MenuRipple(createNavSelectedWithBar(), withAlpha(p.ACCENT, 0.34f), dp(p.RADIUS_SMALL));
    }

    public GradientDrawable createCircle(int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(color);
        return gd;
    }

    /**
     * Adds a 3dp accent bar at the left edge, inset 9dp from the top and bottom, over an
     * ACCENT_SOFT fill.
     */
    public Drawable createNavSelectedWithBar() {
        MenuPalette p = palette();
        return new NavBarDrawable(p.ACCENT_SOFT, p.ACCENT,
                dp(p.RADIUS_SMALL), dp(3), dp(9));
    }

    /**
     * Draws the normal GradientDrawable fill, then a pill-shaped bar over it along the left edge.
     */
    private static final class NavBarDrawable extends GradientDrawable {
        private final int barColor;
        private final int barWidth;
        private final int barInsetV;

        NavBarDrawable(int bgColor, int barColor, int radius, int barWidth, int barInsetV) {
            setColor(bgColor);
            setCornerRadius(radius);
            this.barColor = barColor;
            this.barWidth = barWidth;
            this.barInsetV = barInsetV;
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Rect b = getBounds();
            // When the height is at most twice the inset, the bar would have no height or a
            // negative one, so it is skipped. With dp(9) = 9, bounds 18 px tall or less get no
            // bar.
            if (b.height() <= barInsetV * 2) return;
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(barColor);
            // left is the bar's center line. The rectangle spans from b.left to b.left + barWidth,
            // and a corner radius of half the width gives it rounded ends.
            float left = b.left + barWidth / 2f;
            canvas.drawRoundRect(left - barWidth / 2f, b.top + barInsetV,
                    left + barWidth / 2f, b.bottom - barInsetV,
                    barWidth / 2f, barWidth / 2f, p);
        }
    }

    /**
     * Delegates to the float version, so int and float arguments give identical results.
     */
    public int dp(int value) { return dp((float) value); }
}

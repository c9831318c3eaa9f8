/*
 * Holds shared constant sizes and alphas for menu text, icons and strokes; the private constructor
 * keeps it a holder class that is never instantiated.
 */
package com.Welneto.ModMenu;

import android.graphics.Color;

public final class MenuTheme {

    public static final float TITLE = 17f;
    public static final float BODY = 13.5f;
    public static final float CAPTION = 11f;
    public static final float ICON_ALPHA = 0.95f;
    public static final float STROKE_WIDTH = 1f;

    public static final int ICON_SIZE = 42;

    public static final int TRANSPARENT = Color.TRANSPARENT;

    private MenuTheme() {}
}

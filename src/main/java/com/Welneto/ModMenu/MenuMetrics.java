/*
 * Global sizing for the menu. The menu is designed DESIGN_WIDTH_DP wide; scale shrinks every size
 * made through MenuStyle.dp and sp when the screen is narrower, so the panel never runs off it.
 * The screen width is read from the current display on each call, so a rotation takes effect at
 * once.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class MenuMetrics {

    private static final float DESIGN_WIDTH_DP = 320f;

    private MenuMetrics() {}

    public static float designWidthDp() {
        return DESIGN_WIDTH_DP;
    }

    public static float screenWidthDp() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    /**
     * 1 while the design width fits; on a 240 dp screen it is 0.75.
     */
    public static float scale() {
        return Math.min(1f, screenWidthDp() / DESIGN_WIDTH_DP);
    }

    public static float sp(float value) {
        return value * scale();
    }

    public static int panelWidthPx(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DESIGN_WIDTH_DP * scale(), context.getResources().getDisplayMetrics());
    }
}

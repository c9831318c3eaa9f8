/*
 * Collects row views and later wraps them in one vertical card, with thin dividers between
 * neighbouring rows. add only gathers rows, and all styling happens in build.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MenuGroup {

    private final List<View> rows = new ArrayList<>();

    private LinearLayout container;

    private final Context context;
    private final MenuStyle style;
    private final MenuPalette palette;

    public MenuGroup(Context context, MenuStyle style, MenuPalette palette) {
        this.context = context;
        this.style = style;
        this.palette = palette;
    }

    private int dp(float v) {
        return style.dp(v);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public void add(View row) {
        rows.add(row);
    }

    /**
     * Returns null when no rows were added. Each row becomes a child of the new container, so
     * build should run once per group, because a view can have only one parent.
     */
    public LinearLayout build() {
        if (rows.isEmpty()) return null;

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        container.setBackground(style.createCardPlain(
                MenuStyle.withAlpha(palette.CARD, 0.72f), palette.RADIUS_CARD));
        container.setClipToOutline(true);
        container.setClickable(false);
        container.setFocusable(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dp(3), 0, dp(3));
        container.setLayoutParams(lp);

        for (int i = 0; i < rows.size(); i++) {
            View row = rows.get(i);
            // Buttons keep their own background; other clickable rows get the shared pressed-state
            // selector, and non-clickable rows lose any background so the card colour shows
            // through.
            if (!(row instanceof Button)) {
                if (row.isClickable()) {
                    row.setBackground(style.createRowPressedSelector());
                } else {
                    row.setBackground(null);
                }
            }
            container.addView(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Dividers go only between rows: three rows give two dividers, none after the last.
            if (i < rows.size() - 1) {
                container.addView(createDivider());
            }
        }

        return container;
    }

    private View createDivider() {
        View line = new View(context);
        line.setBackgroundColor(MenuStyle.withAlpha(palette.TEXT_MUTED, 0.22f));
        line.setClickable(false);
        line.setFocusable(false);
        // Height is at least one pixel, since 0.7 dp may truncate to zero; the 14 dp left margin
        // insets the line from the card's left edge.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Math.max(1, dp(0.7f)));
        lp.setMargins(dp(14), 0, 0, 0);
        line.setLayoutParams(lp);
        return line;
    }
}

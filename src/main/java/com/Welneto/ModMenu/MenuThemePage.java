/*
 * Builds the theme-picker page inside a vertical layout that the caller supplies. It adds a
 * heading and a hint, then one tappable card per palette from MenuThemes.all() in registration
 * order, then a notes section. The card whose key equals the active palette's key from MenuConfig
 * gets an accent border, a bold name, an "in use" tag and a check mark. Tapping a card only
 * forwards that palette to the OnThemePick listener and does not re-mark the cards, so the
 * selection shown stays as it was at render time until render runs again.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One vertical page: theme picker. Selecting a card hands the palette to the
 * pick listener.
 */
public class MenuThemePage {

    /**
     * Receives the palette of the tapped card; the page itself does nothing else on a pick.
     */
    public interface OnThemePick {
        void onPick(MenuPalette palette);
    }

    private final Context context;
    private final MenuConfig cfg;
    private final MenuStyle style;
    /**
     * May be null, in which case taps still animate but nothing is forwarded.
     */
    private final OnThemePick onPick;

    public MenuThemePage(Context context, MenuConfig cfg, MenuStyle style, OnThemePick onPick) {
        this.context = context;
        this.cfg = cfg;
        this.style = style;
        this.onPick = onPick;
    }

    /**
     * Delegates to MenuStyle so every size on this page uses its dp conversion.
     */
    private int dp(float v) {
        return style.dp(v);
    }

    public void render(LinearLayout parent) {
        // Read once so every card in this pass is compared against the same active key.
        MenuPalette active = cfg.palette();
        parent.addView(sectionTitle("选择主题"));
        parent.addView(hint("主题为纯 Java 配色，切换后立即生效并自动记住，重启后保持不变。"));

        List<MenuPalette> all = MenuThemes.all();
        // Cards are appended in the order MenuThemes registered them, so that order is also the
        // on-screen order.
        for (int i = 0; i < all.size(); i++) {
            // Compares by key rather than by object identity, so a separately obtained palette
            // with the same key still shows as selected.
            parent.addView(themeCard(all.get(i), all.get(i).key.equals(active.key)));
        }

        parent.addView(sectionTitle("说明"));
        parent.addView(hint("· 浅色主题下弹窗与输入框会自动使用深色文字\n" +
                "· 主题只影响本菜单，不改变游戏本身的画面"));
    }

    private TextView sectionTitle(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        // Titles and hints use the active palette's muted colour, while each card below is drawn
        // in its own palette's colours so it previews that theme.
        tv.setTextColor(cfg.palette().TEXT_MUTED);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(MenuTheme.CAPTION));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setLetterSpacing(0.08f);
        tv.setPadding(dp(2), dp(12), 0, dp(6));
        return tv;
    }

    private TextView hint(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(cfg.palette().TEXT_MUTED);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(MenuTheme.CAPTION));
        tv.setLineSpacing(0, 1.2f);
        tv.setPadding(dp(2), 0, dp(2), dp(6));
        return tv;
    }

    private LinearLayout themeCard(final MenuPalette p, boolean selected) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(dp(10), dp(9), dp(12), dp(9));

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(p.CARD);
        // Corner radius comes from the previewed palette's card radius, given in dp.
        bg.setCornerRadius(dp(p.RADIUS_CARD));
        // A selected card gets a 1.6 dp stroke in its own accent; the others get a 1 dp stroke in
        // the active palette's stroke colour.
        if (selected) {
            bg.setStroke(dp(1.6f), p.ACCENT);
        } else {
            bg.setStroke(dp(1f), cfg.palette().STROKE_COLOR);
        }
        card.setBackground(style.withRipple(bg));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dp(3), 0, dp(3));
        card.setLayoutParams(lp);

        // Color strip preview: glass panel → card hover → accent → accent dark
        LinearLayout strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setBackground(rounded(p.GLASS_BACKGROUND, 8f));
        // Clipping to the rounded background's outline makes the square segments read as one pill
        // with rounded ends; four segments of 9 dp give a strip 36 dp wide and 26 dp tall.
        strip.setClipToOutline(true);
        int[] colors = {p.GLASS_PANEL, p.CARD_HOVER, p.ACCENT, p.ACCENT_DARK};
        for (int c : colors) {
            View seg = new View(context);
            seg.setBackground(rounded(c, 0f));
            strip.addView(seg, new LinearLayout.LayoutParams(dp(9), dp(26)));
        }

        TextView name = new TextView(context);
        name.setText(p.label);
        name.setTextColor(p.TEXT_PRIMARY);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(MenuTheme.BODY));
        name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        name.setPadding(0, 0, 0, 0);

        TextView tag = new TextView(context);
        tag.setText(selected ? "使用中" : "点击切换");
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(MenuTheme.CAPTION));
        tag.setTextColor(selected ? p.ACCENT : p.TEXT_MUTED);
        tag.setPadding(dp(8), 0, 0, 0);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(10), 0, 0, 0);
        texts.addView(name);
        texts.addView(tag);

        card.addView(strip);
        // Zero width with weight 1 gives the text column all spare width, which pushes the
        // optional check mark to the right edge.
        card.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        if (selected) {
            TextView check = new TextView(context);
            check.setText("✓");
            check.setTextColor(p.ACCENT);
            check.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(16));
            card.addView(check);
        }

        // Every branch returns false, so the touch is never consumed and the click listener below
        // still fires; this listener only adds a press scale to 97% and back.
        card.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80).start();
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                        return false;
                    default:
                        return false;
                }
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Forwards the palette captured for this particular card.
                if (onPick != null) onPick.onPick(p);
            }
        });
        return card;
    }

    /**
     * The radius is in dp and goes through dp(); 0 gives square corners.
     */
    private GradientDrawable rounded(int color, float radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(dp(radius));
        return gd;
    }
}

package com.Welneto.ModMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Creates the main menu window skeleton. */
public class MenuLayout {
    public interface Listener {
        void onTabClick(int page);
        void onCollapseClick();
    }

    public static class Parts {
        public LinearLayout root;
        public LinearLayout main;
        public LinearLayout sidebar;
        public ImageView logo;
        public LinearLayout navList;
        public TextView title;
        public TextView subtitle;
        public LinearLayout mods;
        public ScrollView scrollView;
        public MenuScrollBar scrollBar;
        public TextView collapseButton;
    }

    private final Context context;
    private final MenuConfig cfg;
    private final MenuStyle style;
    private final Listener listener;

    public MenuLayout(Context context, MenuConfig cfg, MenuStyle style, Listener listener) {
        this.context = context;
        this.cfg = cfg;
        this.style = style;
        this.listener = listener;
    }

    private int dp(float value) { return style.dp(value); }
    private MenuPalette pal() { return cfg.palette(); }

    public Parts build() {
        Parts parts = new Parts();

        parts.root = new LinearLayout(context);
        parts.root.setOrientation(LinearLayout.HORIZONTAL);
        parts.root.setPadding(dp(10), dp(10), dp(10), dp(10));
        parts.root.setBackground(glassBackground());
        parts.root.setClipToOutline(true);

        parts.sidebar = buildSidebar(parts);
        parts.root.addView(parts.sidebar, new LinearLayout.LayoutParams(dp(84), ViewGroup.LayoutParams.MATCH_PARENT));

        parts.main = buildMain(parts);
        parts.root.addView(parts.main, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return parts;
    }

    private Drawable glassBackground() {
        MenuPalette p = pal();
        int panel = MenuStyle.withAlpha(p.GLASS_BACKGROUND, 0.94f);
        return style.createGlassPanel(panel, p.RADIUS_MENU + 4);
    }

    private LinearLayout buildSidebar(final Parts p) {
        MenuPalette pal = pal();
        LinearLayout side = new LinearLayout(context);
        side.setOrientation(LinearLayout.VERTICAL);
        side.setPadding(dp(5), dp(6), dp(5), dp(6));
        side.setBackground(style.createGlassPanel(MenuStyle.withAlpha(pal.GLASS_PANEL, 0.55f), pal.RADIUS_MENU));

        p.logo = new ImageView(context);
        p.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap iconBitmap = MenuIcon.bitmap();
        if (iconBitmap != null) p.logo.setImageBitmap(iconBitmap);
        p.logo.setBackground(style.createCircle(pal.ACCENT_SOFT));
        p.logo.setClipToOutline(true);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(44), dp(44));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams.setMargins(0, dp(2), 0, dp(8));
        side.addView(p.logo, iconParams);

        p.navList = new LinearLayout(context);
        p.navList.setOrientation(LinearLayout.VERTICAL);
        ScrollView navScroll = new ScrollView(context);
        navScroll.setVerticalScrollBarEnabled(false);
        navScroll.setFillViewport(false);
        navScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        navScroll.addView(p.navList, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        side.addView(navScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        View barSpace = new View(context);
        side.addView(barSpace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(6)));
        return side;
    }

    private LinearLayout buildMain(final Parts p) {
        MenuPalette pal = pal();
        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setPadding(dp(10), dp(8), dp(6), dp(4));

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        p.title = new TextView(context);
        p.title.setTextColor(pal.TEXT_PRIMARY);
        p.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(18));
        p.title.setTypeface(null, Typeface.BOLD);
        p.title.setSingleLine(true);
        p.title.setEllipsize(TextUtils.TruncateAt.END);
        p.title.setIncludeFontPadding(false);

        p.collapseButton = new TextView(context);
        p.collapseButton.setText("—");
        p.collapseButton.setTextColor(pal.TEXT_MUTED);
        p.collapseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(15));
        p.collapseButton.setGravity(Gravity.CENTER);
        p.collapseButton.setBackground(style.createSurface(MenuStyle.withAlpha(pal.CARD, 0.75f), 14));
        LinearLayout.LayoutParams collapseParams = new LinearLayout.LayoutParams(dp(34), dp(26));
        collapseParams.setMarginStart(dp(8));
        p.collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCollapseClick();
            }
        });
        titleRow.addView(p.title, new LinearLayout.LayoutParams(0, dp(26), 1f));
        titleRow.addView(p.collapseButton, collapseParams);

        p.subtitle = new TextView(context);
        p.subtitle.setTextColor(pal.TEXT_MUTED);
        p.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(MenuTheme.CAPTION));
        p.subtitle.setSingleLine(true);
        p.subtitle.setIncludeFontPadding(false);
        p.subtitle.setHorizontallyScrolling(true);
        p.subtitle.setEllipsize(null);

        View divider = new View(context);
        divider.setBackgroundColor(MenuStyle.withAlpha(pal.ACCENT, 0.16f));

        p.mods = new LinearLayout(context);
        p.mods.setOrientation(LinearLayout.VERTICAL);
        p.mods.setPadding(0, dp(2), dp(2), dp(6));
        p.scrollView = new ScrollView(context);
        p.scrollView.setVerticalScrollBarEnabled(false);
        p.scrollView.setClipToPadding(false);
        p.scrollView.addView(p.mods);

        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(18));
        subParams.setMargins(0, dp(2), 0, dp(8));
        LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
        divParams.setMargins(0, 0, dp(4), dp(4));

        main.addView(titleRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        main.addView(p.subtitle, subParams);
        main.addView(divider, divParams);

        FrameLayout scrollHost = new FrameLayout(context);
        scrollHost.setClipChildren(false);
        scrollHost.addView(p.scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.addView(scrollHost, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        p.scrollBar = new MenuScrollBar(context, style, p.scrollView);
        scrollHost.post(new Runnable() {
            @Override
            public void run() {
                if (p.scrollBar != null) p.scrollBar.attach();
            }
        });
        MenuUtils.startTitleGradient(p.title, pal.ACCENT, pal.ACCENT_DARK);
        return main;
    }

    public TextView createNavItem(String name, final int page) {
        MenuPalette pal = pal();
        TextView item = new TextView(context);
        item.setText(name);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(13));
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(dp(10), 0, dp(6), 0);
        item.setTextColor(pal.TEXT_SECONDARY);
        item.setBackground(style.createNavStateSelector());
        item.setTag(name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(cfg.NAV_ITEM_HEIGHT));
        params.setMargins(0, dp(1.5f), 0, dp(1.5f));
        item.setLayoutParams(params);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTabClick(page);
            }
        });
        return item;
    }

    public void applyNavState(TextView item, boolean selected) {
        if (item == null) return;
        MenuPalette pal = pal();
        if (selected) {
            item.setTextColor(pal.ACCENT);
            item.setTypeface(null, Typeface.BOLD);
            item.setBackground(style.createNavSelectedState());
        } else {
            item.setTextColor(pal.TEXT_SECONDARY);
            item.setTypeface(null, Typeface.NORMAL);
            item.setBackground(style.createNavStateSelector());
        }
    }

    /** 标签 + 下划线分隔 的垂直占用高度 */
    public int chromeHeightPx() {
        return dp(10 + 10) + dp(67);
    }
}

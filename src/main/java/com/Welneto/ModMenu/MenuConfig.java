/*
 * Mutable layout settings for the menu, with the colour palette taken from MenuThemes.current()
 * when the config is created.
 */
package com.Welneto.ModMenu;

public class MenuConfig {

    private MenuPalette palette = MenuThemes.current();

    public MenuPalette palette() {
        return palette;
    }

    public void applyPalette(MenuPalette p) {
        // Null is ignored, keeping the current palette.
        if (p != null) palette = p;
    }

    public int MENU_WIDTH = (int) MenuMetrics.designWidthDp();

    public int POS_X = 0;
    public int POS_Y = 100;

    public int ICON_SIZE = MenuTheme.ICON_SIZE;
    public float ICON_ALPHA = MenuTheme.ICON_ALPHA;

    public int NAV_ITEM_HEIGHT = 38;
}

/*
 * One menu theme: a fixed set of colours and corner radii, made once through Builder and read by
 * every class that draws the menu. MenuThemes registers the palettes by key.
 */
package com.Welneto.ModMenu;

public final class MenuPalette {

    public final String key;
    public final String label;
    /**
     * True for light themes, whose dialogs and toasts use more opaque panels behind dark text.
     */
    public final boolean light;

    public final int TEXT_PRIMARY;
    public final int TEXT_SECONDARY;
    public final int TEXT_MUTED;

    public final int GLASS_BACKGROUND;
    public final int MENU_BACKGROUND;
    public final int GLASS_PANEL;
    public final int CARD;
    public final int CARD_HOVER;

    public final int ACCENT;
    public final int ACCENT_DARK;
    public final int ACCENT_SOFT;

    public final int TOGGLE_BG;
    public final int STROKE_COLOR;

    /**
     * Corner radii in dp.
     */
    public final float RADIUS_MENU;
    public final float RADIUS_CARD;
    public final float RADIUS_SMALL;

    private MenuPalette(Builder b) {
        key = b.key;
        label = b.label;
        light = b.light;
        TEXT_PRIMARY = b.textPrimary;
        TEXT_SECONDARY = b.textSecondary;
        TEXT_MUTED = b.textMuted;
        GLASS_BACKGROUND = b.glassBackground;
        // The menu's background gradient ends in the same colour the glass starts from.
        MENU_BACKGROUND = b.glassBackground;
        GLASS_PANEL = b.glassPanel;
        CARD = b.card;
        CARD_HOVER = b.cardHover;
        ACCENT = b.accent;
        ACCENT_DARK = b.accentDark;
        ACCENT_SOFT = b.accentSoft;
        TOGGLE_BG = b.toggleBg;
        STROKE_COLOR = b.stroke;
        RADIUS_MENU = b.radiusMenu;
        RADIUS_CARD = b.radiusCard;
        RADIUS_SMALL = b.radiusSmall;
    }

    public static final class Builder {
        private final String key;
        private String label;
        private boolean light;
        private int textPrimary, textSecondary, textMuted;
        private int glassBackground, glassPanel, card, cardHover;
        private int accent, accentDark, accentSoft;
        private int toggleBg;
        private int stroke;
        private float radiusMenu, radiusCard, radiusSmall;

        public Builder(String key) {
            this.key = key;
            this.label = key;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder text(int primary, int secondary, int muted) {
            textPrimary = primary;
            textSecondary = secondary;
            textMuted = muted;
            return this;
        }

        public Builder surfaces(int glassBackground, int glassPanel, int card, int cardHover) {
            this.glassBackground = glassBackground;
            this.glassPanel = glassPanel;
            this.card = card;
            this.cardHover = cardHover;
            return this;
        }

        public Builder accent(int accent, int accentDark, int accentSoft) {
            this.accent = accent;
            this.accentDark = accentDark;
            this.accentSoft = accentSoft;
            return this;
        }

        /**
         * Only the toggle background is kept: the other control colours belong to controls that
         * this menu does not build, and are taken so the theme table stays whole.
         */
        public Builder controls(int toggleBg, int c2, int c3, int c4, int c5, int c6, String hex) {
            this.toggleBg = toggleBg;
            return this;
        }

        public Builder stroke(int stroke) {
            this.stroke = stroke;
            return this;
        }

        public Builder radius(float menu, float card, float small) {
            radiusMenu = menu;
            radiusCard = card;
            radiusSmall = small;
            return this;
        }

        public Builder light(boolean light) {
            this.light = light;
            return this;
        }

        public MenuPalette build() {
            return new MenuPalette(this);
        }
    }
}

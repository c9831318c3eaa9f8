/*
 * Builds and shows a one-field text input dialog in code: a rounded card with a title, optional
 * hint text, an EditText and cancel and confirm buttons, coloured from the given or current
 * palette. Config sets the field's input rules. show returns at once, and the result arrives later
 * through onOk or onCancel after the dialog closes. With overlay set, the window becomes a system
 * overlay so it can open from a non-activity context such as a service.
 */
package com.Welneto.ModMenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MenuInputDialog {

    private MenuInputDialog() {}

    public interface OnTextResult {
        void onResult(String text);
    }

    /**
     * Defaults give plain text, no digit filter, no length limit, no hint, an empty field and the
     * current theme.
     */
    public static final class Config {
        /**
         * Zero keeps the EditText's own input type.
         */
        public int inputType = InputType.TYPE_CLASS_TEXT;
        public String digits = null;
        /**
         * Zero or less applies no length filter.
         */
        public int maxLength = 0;
        public String hint = null;
        public String initial = null;
        public MenuPalette theme = null;
    }

    public static void show(final Context context,
                            final boolean overlay,
                            final String title,
                            final Config config,
                            final OnTextResult onOk,
                            final Runnable onCancel) {
        // The palette is resolved once, so every view in this dialog uses the same colours.
        final MenuPalette p = config.theme != null ? config.theme : MenuThemes.current();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(context, 20), dp(context, 18), dp(context, 20), dp(context, 12));
        // Light palettes use a fully opaque panel, dark ones 0.98 alpha.
        card.setBackground(rounded(p.light
                ? MenuStyle.withAlpha(p.GLASS_PANEL, 1.0f)
                : MenuStyle.withAlpha(p.GLASS_PANEL, 0.98f),
                22, p.STROKE_COLOR));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(p.TEXT_PRIMARY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(16f));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setIncludeFontPadding(false);
        card.addView(titleView);

        if (config.hint != null && !config.hint.isEmpty()) {
            TextView hintView = new TextView(context);
            hintView.setText(config.hint);
            hintView.setTextColor(p.TEXT_MUTED);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(12f));
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(context, 6);
            card.addView(hintView, lp);
        }

        final EditText editText = new EditText(context);
        if (config.maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.maxLength)});
        }
        if (config.inputType != 0) {
            editText.setInputType(config.inputType);
        }
        if (config.digits != null) {
            // Set after setInputType, so the digit listener's input type replaces it and only the
            // listed characters can be typed.
            editText.setKeyListener(DigitsKeyListener.getInstance(config.digits));
        }
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(16f));
        editText.setSingleLine(true);
        editText.setTextColor(p.TEXT_PRIMARY);
        editText.setHintTextColor(p.TEXT_MUTED);
        // The hint is shown in its own TextView above the field, so the field itself shows none.
        editText.setHint("");
        editText.setBackground(rounded(fieldBackground(p), 14, p.ACCENT));
        editText.setPadding(dp(context, 14), dp(context, 10), dp(context, 14), dp(context, 10));
        if (config.initial != null) {
            editText.setText(config.initial);
            // Moves the cursor to the end of the prefilled text.
            editText.setSelection(editText.getText().length());
        }
        LinearLayout.LayoutParams editLp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        editLp.topMargin = dp(context, 14);
        card.addView(editText, editLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        TextView cancel = actionButton(context, "取消", p.TEXT_SECONDARY, p);
        TextView ok = actionButton(context, "确定", p.ACCENT, p);
        LinearLayout.LayoutParams cancelLp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        dp(context, 40));
        LinearLayout.LayoutParams okLp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        dp(context, 40));
        okLp.leftMargin = dp(context, 8);
        buttons.addView(cancel, cancelLp);
        buttons.addView(ok, okLp);
        LinearLayout.LayoutParams btnRowLp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        btnRowLp.topMargin = dp(context, 14);
        card.addView(buttons, btnRowLp);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismiss while editText still has a window token;
                // after dismiss the view is detached and the token is gone.
                hideKeyboard(context, editText);
                dialog.dismiss();
                if (onCancel != null) onCancel.run();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is read before dismissing, and onOk gets it unchanged, possibly empty.
                String text = editText.getText().toString();
                hideKeyboard(context, editText);
                dialog.dismiss();
                if (onOk != null) onOk.onResult(text);
            }
        });

        dialog.setContentView(card);
        // Touching outside or pressing back cancels the dialog, which then runs onCancel as 取消 does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onCancel != null) onCancel.run();
            }
        });

        Window w = dialog.getWindow();
        if (w != null) {
            if (overlay) {
                // Overlay windows need the draw-over-other-apps permission; Android O and later
                // require TYPE_APPLICATION_OVERLAY, while older versions use TYPE_SYSTEM_ALERT.
                w.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // A transparent window background lets the card's rounded corners show, and the dim
            // darkens what is behind it.
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setDimAmount(0.45f);
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = w.getAttributes();
            // Width is 340 scaled dp, capped by the panel width minus 24 dp and by 86% of the
            // screen width, then raised to at least 240 dp; with density 2, scale 1, a 600 px
            // panel and a 400 dp screen this gives min(680, 552, 688) = 552 px.
            int desired = dp(context, 340);
            int maxByPanel = MenuMetrics.panelWidthPx(context) - dp(context, 24);
            int maxByScreen = (int) (MenuMetrics.screenWidthDp() * 0.86f * context.getResources().getDisplayMetrics().density);
            int width = Math.min(desired, Math.min(maxByPanel, maxByScreen));
            lp.width = Math.max(dp(context, 240), width);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            w.setAttributes(lp);
        }

        dialog.show();
        // Focus is requested after show, and the keyboard is opened in a post so it runs once the
        // dialog window is attached.
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Tinted pill button: the text colour at 12% alpha fills a rounded background with no border.
     */
    private static TextView actionButton(Context context, String text, int color, MenuPalette p) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(14f));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        tv.setBackground(rounded(MenuStyle.withAlpha(color, 0.12f), 12, 0));
        return tv;
    }

    /**
     * Light palettes fill the field from CARD_HOVER, dark ones from TOGGLE_BG.
     */
    private static int fieldBackground(MenuPalette p) {
        return p.light
                ? MenuStyle.withAlpha(p.CARD_HOVER, 0.85f)
                : MenuStyle.withAlpha(p.TOGGLE_BG, 0.9f);
    }

    /**
     * radiusDp is passed to setCornerRadius unconverted; a zero strokeColor draws no border,
     * otherwise a 1 px border at 55% alpha is drawn.
     */
    private static GradientDrawable rounded(int fillColor, float radiusDp, int strokeColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(radiusDp);
        if (strokeColor != 0) {
            gd.setStroke(1, MenuStyle.withAlpha(strokeColor, 0.55f));
        }
        return gd;
    }

    /**
     * Multiplies by MenuMetrics.scale() before the dp-to-pixel conversion and truncates, so with
     * scale 1.2 and density 2 a value of 20 becomes 48 px.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value * MenuMetrics.scale(),
                context.getResources().getDisplayMetrics());
    }

    private static void hideKeyboard(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

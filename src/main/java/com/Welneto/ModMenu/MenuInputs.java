package com.Welneto.ModMenu;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Input rows that open input dialogs for numeric and text entries. */
public class MenuInputs {
    /** Callback for input rows that need to be embedded into a larger host layout. */
    public interface Overlay {
        boolean isOverlayRequired();
        void addInputRow(LinearLayout target, View row);
    }

    private final Context context;
    private final MenuConfig cfg;
    private final MenuStyle style;
    private final FeatureManager featureManager;
    private final Overlay overlay;

    public MenuInputs(Context context, MenuConfig cfg, MenuStyle style, FeatureManager featureManager, Overlay overlay) {
        this.context = context;
        this.cfg = cfg;
        this.style = style;
        this.featureManager = featureManager;
        this.overlay = overlay;
    }

    private boolean isOverlay() {
        return overlay != null && overlay.isOverlayRequired();
    }

    private TextView createValueLabel(String value) {
        TextView label = new TextView(context);
        label.setText(value);
        label.setTextColor(cfg.palette().ACCENT);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(MenuTheme.BODY));
        label.setTypeface(null, Typeface.BOLD);
        label.setGravity(Gravity.CENTER);
        label.setPadding(style.dp(10), style.dp(2), style.dp(10), style.dp(2));
        label.setBackground(style.createCardPlain(cfg.palette().ACCENT_SOFT, cfg.palette().RADIUS_SMALL));
        return label;
    }

    private TextView createNameLabel(String text) {
        TextView label = new TextView(context);
        label.setText(Html.fromHtml(text));
        label.setTextColor(cfg.palette().TEXT_SECONDARY);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, MenuStyle.sp(MenuTheme.BODY));
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setLineSpacing(0, 1.15f);
        return label;
    }

    private TextView createInputRow(LinearLayout targetLayout, final String featName, String initialValue,
                                    final View.OnClickListener clickListener) {
        LinearLayout childLayout = new LinearLayout(context);
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        childLayout.setGravity(Gravity.CENTER_VERTICAL);
        childLayout.setPadding(style.dp(14), style.dp(12), style.dp(12), style.dp(12));
        childLayout.setBackground(null);
        childLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView nameLabel = createNameLabel(featName);
        final TextView inputView = createValueLabel(initialValue);
        childLayout.addView(nameLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        valueParams.setMarginStart(style.dp(8));
        childLayout.addView(inputView, valueParams);
        childLayout.setClickable(true);
        childLayout.setFocusable(false);
        nameLabel.setClickable(false);
        nameLabel.setFocusable(false);
        inputView.setClickable(false);
        inputView.setFocusable(false);
        childLayout.setOnClickListener(clickListener);

        if (overlay != null) {
            overlay.addInputRow(targetLayout, childLayout);
        } else {
            targetLayout.addView(childLayout);
        }
        return inputView;
    }

    public void addInputNum(LinearLayout linLayout, final int featNum, final String featName, final int maxValue) {
        final int loadedValue = featureManager.loadInt(featName, featNum, Preferences.loadPrefInt(featName, featNum));
        final TextView[] inputViewHolder = new TextView[1];
        inputViewHolder[0] = createInputRow(linLayout, featName, String.valueOf(loadedValue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuInputDialog.Config config = new MenuInputDialog.Config();
                config.inputType = InputType.TYPE_CLASS_NUMBER;
                config.digits = "0123456789-";
                config.maxLength = 10;
                config.initial = inputViewHolder[0].getText().toString();
                config.theme = cfg.palette();
                if (maxValue != 0) {
                    config.hint = "最大值: " + maxValue;
                }
                MenuInputDialog.show(context, isOverlay(), "输入数值", config, new MenuInputDialog.OnTextResult() {
                    @Override
                    public void onResult(String input) {
                        int value;
                        try {
                            value = Integer.parseInt(input.isEmpty() ? "0" : input);
                            if (maxValue != 0 && value >= maxValue) {
                                value = maxValue;
                            }
                        } catch (NumberFormatException e) {
                            value = maxValue != 0 ? maxValue : Integer.MAX_VALUE;
                        }
                        inputViewHolder[0].setText(String.valueOf(value));
                        featureManager.saveInt(featName, featNum, value);
                        Preferences.changeFeatureInt(featName, featNum, value);
                    }
                }, null);
            }
        });
    }

    public void addInputLong(LinearLayout linLayout, final int featNum, final String featName, final long maxValue) {
        final long loadedValue = featureManager.loadLong(featName, featNum, Preferences.loadPrefInt(featName, featNum));
        final TextView[] inputViewHolder = new TextView[1];
        inputViewHolder[0] = createInputRow(linLayout, featName, String.valueOf(loadedValue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuInputDialog.Config config = new MenuInputDialog.Config();
                config.inputType = InputType.TYPE_CLASS_NUMBER;
                config.digits = "0123456789-";
                config.maxLength = 20;
                config.initial = inputViewHolder[0].getText().toString();
                config.theme = cfg.palette();
                if (maxValue != 0) {
                    config.hint = "最大值: " + maxValue;
                }
                MenuInputDialog.show(context, isOverlay(), "输入数值", config, new MenuInputDialog.OnTextResult() {
                    @Override
                    public void onResult(String input) {
                        long value;
                        try {
                            value = Long.parseLong(input.isEmpty() ? "0" : input);
                            if (maxValue != 0 && value >= maxValue) {
                                value = maxValue;
                            }
                        } catch (NumberFormatException e) {
                            value = maxValue != 0 ? maxValue : Long.MAX_VALUE;
                        }
                        inputViewHolder[0].setText(String.valueOf(value));
                        featureManager.saveLong(featName, featNum, value);
                        Preferences.changeFeatureLong(featName, featNum, value);
                    }
                }, null);
            }
        });
    }

    public void addInputFloat(LinearLayout linLayout, final int featNum, final String featName, final float maxValue) {
        final float loadedValue = featureManager.loadFloat(featName, featNum, Preferences.loadPrefFloat(featName, featNum));
        final TextView[] inputViewHolder = new TextView[1];
        inputViewHolder[0] = createInputRow(linLayout, featName, String.valueOf(loadedValue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuInputDialog.Config config = new MenuInputDialog.Config();
                config.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                config.digits = "0123456789.-Infity";
                config.maxLength = 50;
                config.initial = inputViewHolder[0].getText().toString();
                config.theme = cfg.palette();
                if (maxValue != 0) {
                    config.hint = "最大值：" + maxValue;
                }
                MenuInputDialog.show(context, isOverlay(), "输入小数值(上限50位，可：Infinity)", config, new MenuInputDialog.OnTextResult() {
                    @Override
                    public void onResult(String input) {
                        float value;
                        try {
                            value = Float.parseFloat(input.isEmpty() ? "0" : input);
                            if (maxValue != 0 && value >= maxValue) {
                                value = maxValue;
                            }
                        } catch (NumberFormatException e) {
                            value = 0F;
                        }
                        inputViewHolder[0].setText(String.valueOf(value));
                        featureManager.saveFloat(featName, featNum, value);
                        Preferences.changeFeatureFloat(featName, featNum, value);
                    }
                }, null);
            }
        });
    }

    public void addInputText(LinearLayout linLayout, final int featNum, final String featName) {
        final String loadedValue = featureManager.loadString(featName, featNum, Preferences.loadPrefString(featName, featNum));
        final TextView[] inputViewHolder = new TextView[1];
        inputViewHolder[0] = createInputRow(linLayout, featName, loadedValue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuInputDialog.Config config = new MenuInputDialog.Config();
                config.initial = inputViewHolder[0].getText().toString();
                config.theme = cfg.palette();
                MenuInputDialog.show(context, isOverlay(), "输入文本", config, new MenuInputDialog.OnTextResult() {
                    @Override
                    public void onResult(String value) {
                        inputViewHolder[0].setText(value);
                        featureManager.saveString(featName, featNum, value);
                        Preferences.changeFeatureString(featName, featNum, value);
                    }
                }, null);
            }
        });
    }
}

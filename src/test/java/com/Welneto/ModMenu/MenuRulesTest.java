/*
 * Tests, part by part, the rules the menu rests on: numeric input rows, theme index storage, the
 * input dialog, group dividers, the scroll bar's size, place and fading, the ripple's animator and
 * the bounded log. The row tests drive the running app through AppDriver's tap, text and first
 * helpers and find views by the labels they show. The other tests build each part directly on the
 * application or on a bare Activity. Some checks reach state that only views or private fields
 * show, such as a row's value view or the ripple's animator.
 */
package com.Welneto.ModMenu;

import static com.Welneto.ModMenu.AppDriver.first;
import static com.Welneto.ModMenu.AppDriver.tap;
import static com.Welneto.ModMenu.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the jobs rest on, part by part. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Types text into the row's dialog, confirms, and returns what the row then shows. */
    private static String enter(String row, String typed) {
        tap(row);
        // The field is the first EditText in the window that holds the 确定 button, so it is the
        // dialog's own field.
        first(text("确定").getRootView(), EditText.class).setText(typed);
        tap("确定");
        // A row's shown value is the second child of the layout that holds its label.
        return ((TextView) ((ViewGroup) text(row).getParent()).getChildAt(1)).getText().toString();
    }

    @Test
    public void inputRowsClampToTheirMax_emptyGivesZero_andBadNumbersTakeTheirFallback() {
        AppDriver.start();
        // 123456789 is above the row's 99999999 maximum, so it is clamped rather than refused, and
        // an empty entry then gives 0.
        assertEquals("99999999", enter("金币数量", "123456789"));
        assertEquals("0", enter("金币数量", ""));
        // 99999999999 is past int range, yet it still ends at the row's maximum and not at a
        // fallback.
        assertEquals("99999999", enter("金币数量", "99999999999"));
        // Twenty digits exceed Long.MAX_VALUE, and the row shows Long.MAX_VALUE.
        assertEquals(String.valueOf(Long.MAX_VALUE), enter("经验值", "99999999999999999999"));
        // 20 clamps to the multiplier's 10.0 maximum, and "1e" is not a valid number, so the row
        // takes its 0.0 fallback.
        assertEquals("10.0", enter("行军速度倍率", "20"));
        assertEquals("0.0", enter("行军速度倍率", "1e"));
        // The page drawn again reads the stored long beside the int fallback without failing.
        tap("主题");
        tap("功能");
        assertNotNull(text(String.valueOf(Long.MAX_VALUE)));
    }

    @Test
    public void storedThemeIndexRestoresItsTheme_andAnOutOfRangeIndexGivesTheFirst() {
        Preferences.with(app).commitInt("menu_theme_key", 4);
        // Index 4 gives "daylight", and 9 lies past the list, so loadFor falls back to the first
        // theme, "aurora".
        assertEquals("daylight", MenuThemes.loadFor(app).key);
        Preferences.with(app).commitInt("menu_theme_key", 9);
        assertEquals("aurora", MenuThemes.loadFor(app).key);
    }

    @Test
    public void pickingTheCurrentOrAnUnknownThemeReturnsFalseAndWritesNothing() {
        Preferences.context = app;
        // With nothing stored, loadFor makes the first theme, "aurora", current, so choosing it
        // again is not a change.
        MenuThemes.loadFor(app);
        assertFalse(MenuThemes.setCurrentKey("aurora"));
        assertFalse(MenuThemes.setCurrentKey("unknown"));
        // Neither rejected pick wrote the key, so the -1 default comes back, while "cyber" then
        // stores its index 2.
        assertEquals(-1, Preferences.with(app).readInt("menu_theme_key", -1));
        assertTrue(MenuThemes.setCurrentKey("cyber"));
        assertEquals(2, Preferences.with(app).readInt("menu_theme_key", -1));
    }

    @Test
    public void dialogCancelRunsOnCancelOnly_okHandsTheTextUnchanged_andTheHintLineComesOnlyWithAHint() {
        // One-element arrays let the anonymous callbacks record results, since the locals they
        // capture must be effectively final.
        final String[] result = {null};
        final int[] cancels = {0};
        MenuInputDialog.OnTextResult onOk = new MenuInputDialog.OnTextResult() {
            @Override
            public void onResult(String text) {
                result[0] = text;
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                cancels[0]++;
            }
        };
        MenuInputDialog.Config hinted = new MenuInputDialog.Config();
        hinted.hint = "提示";
        hinted.initial = " a b ";
        MenuInputDialog.show(app, true, "标题", hinted, onOk, onCancel);
        assertNotNull(text("提示"));
        tap("取消");
        // Cancel ran onCancel once and never called onOk.
        assertEquals(1, cancels[0]);
        assertNull(result[0]);

        MenuInputDialog.Config plain = new MenuInputDialog.Config();
        plain.initial = " a b ";
        MenuInputDialog.show(app, true, "标题", plain, onOk, onCancel);
        EditText field = first(text("确定").getRootView(), EditText.class);
        // Without a hint, the field's parent holds only 3 children, so no hint line is added.
        assertEquals(3, ((ViewGroup) field.getParent()).getChildCount());
        tap("确定");
        // The text arrives untrimmed, with its spaces kept.
        assertEquals(" a b ", result[0]);
        assertEquals(1, cancels[0]);

        // Back closes the dialog as 取消 does, so the caller hears of it.
        MenuInputDialog.show(app, true, "标题", plain, onOk, onCancel);
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idling the main looper lets the queued dismissal run before the dialog is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, cancels[0]);
    }

    @Test
    public void groupPutsDividersOnlyBetweenRows_andNoRowsGiveNoCard() {
        MenuGroup group = new MenuGroup(app, new MenuStyle(app, new MenuConfig()), MenuThemes.current());
        // With no rows, build returns null and not an empty card.
        assertNull(group.build());
        View[] rows = {new TextView(app), new TextView(app), new TextView(app)};
        for (View row : rows) group.add(row);
        LinearLayout card = group.build();
        // Three rows give 5 children: rows at 0, 2 and 4, and dividers only at 1 and 3.
        assertEquals(5, card.getChildCount());
        for (int i = 0; i < rows.length; i++) assertSame(rows[i], card.getChildAt(2 * i));
    }

    /** The alpha a view is drawn with: its own, times what an animation on it holds at its end. */
    private static float shownAlpha(View view) {
        Animation animation = view.getAnimation();
        if (animation == null) return view.getAlpha();
        Transformation t = new Transformation();
        // Sampling at 0 starts the animation, and the much later sample reads the alpha it holds
        // at its end.
        animation.getTransformation(0, t);
        animation.getTransformation(Long.MAX_VALUE / 2, t);
        return view.getAlpha() * t.getAlpha();
    }

    @Test
    public void scrollThumbSizeAndPlaceFollowTheHeights_andHideWhileTheContentFits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        ScrollView scroll = new ScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(1200);
        scroll.addView(content);
        // A 300 px scroll view over 1200 px of content leaves a 900 px scroll range.
        host.addView(scroll, new FrameLayout.LayoutParams(-1, 300));
        activity.setContentView(host, new FrameLayout.LayoutParams(-1, 300));
        new MenuScrollBar(activity, new MenuStyle(activity, new MenuConfig()), scroll).attach();
        ShadowLooper.idleMainLooper();
        // attach put the track and thumb into the host after the scroll view, as children 1 and 2.
        View track = host.getChildAt(1);
        View thumb = host.getChildAt(2);

        // Track 296 px; thumb 300/1200 of it; half way down a 900 px range puts it at 2 + 111.
        scroll.scrollTo(0, 450);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // 300/1200 of the 296 px track is 74 px, and half of the 222 px that are left for travel
        // is 111.
        assertEquals(74, thumb.getLayoutParams().height);
        assertEquals(113f, thumb.getY(), 0f);

        // The thumb fades to its idle alpha 1.2 s after a scroll, and the next scroll brightens it.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        // The end value of the fade is read, so the fade's own length does not change the check.
        assertEquals(0.35f, shownAlpha(thumb), 0.001f);
        scroll.scrollTo(0, 300);
        ShadowLooper.idleMainLooper();
        assertEquals(0.9f, shownAlpha(thumb), 0.001f);

        // At 200 px the content fits inside the 300 px view, so after layout the thumb and track
        // are both hidden.
        content.setMinimumHeight(200);
        content.requestLayout();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, thumb.getVisibility());
        assertEquals(View.GONE, track.getVisibility());
    }

    @Test
    public void rippleStartsAnAnimatorOnlyOnARealPressOrRelease() {
        MenuRipple ripple = new MenuRipple(new ColorDrawable(0), 0x55FFFFFF, 4f);
        int[] pressed = {android.R.attr.state_pressed};
        int[] released = {android.R.attr.state_enabled};
        ripple.setState(released);
        // A release with no press before it starts no animator.
        assertNull(ReflectionHelpers.getField(ripple, "animator"));

        ripple.setState(pressed);
        Object press = ReflectionHelpers.getField(ripple, "animator");
        assertNotNull(press);
        ripple.setState(pressed);
        // A second pressed state keeps the same animator, so repeating a state does not restart
        // the ripple.
        assertSame(press, ReflectionHelpers.getField(ripple, "animator"));

        ripple.setState(released);
        Object release = ReflectionHelpers.getField(ripple, "animator");
        // The release starts a new animator, and repeating released keeps it.
        assertNotSame(press, release);
        ripple.setState(released);
        assertSame(release, ReflectionHelpers.getField(ripple, "animator"));
    }

    @Test
    public void logKeepsTheLast500Lines_cutsLongLines_andClearLeavesOnlyItsOwnLine() {
        for (int i = 0; i < 600; i++) MenuLog.append("x" + i);
        assertEquals(500, MenuLog.count());
        // From 600 appends, x0 to x99 were dropped, so the oldest line kept is x100.
        assertTrue(MenuLog.snapshot()[0].endsWith("  x100"));

        StringBuilder longLine = new StringBuilder();
        for (int i = 0; i < 600; i++) longLine.append('a');
        MenuLog.append(longLine.toString());
        String[] lines = MenuLog.snapshot();
        // The 600-character line is cut to 512 characters and ends with the "…(截断)" mark.
        assertTrue(lines[lines.length - 1].endsWith("  " + longLine.substring(0, 512) + "…(截断)"));

        // A null append adds no line.
        MenuLog.append(null);
        assertEquals(500, MenuLog.count());
        MenuLog.clear();
        assertEquals(1, MenuLog.count());
        // Clear empties the log and then adds its own "log cleared" line, so the count is 1.
        assertTrue(MenuLog.snapshot()[0].endsWith("log cleared"));
    }
}

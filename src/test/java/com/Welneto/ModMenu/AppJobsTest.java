package com.Welneto.ModMenu;

import static com.Welneto.ModMenu.AppDriver.app;
import static com.Welneto.ModMenu.AppDriver.find;
import static com.Welneto.ModMenu.AppDriver.first;
import static com.Welneto.ModMenu.AppDriver.settle;
import static com.Welneto.ModMenu.AppDriver.tap;
import static com.Welneto.ModMenu.AppDriver.text;
import static com.Welneto.ModMenu.AppDriver.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app's jobs, driven from its own views. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private static View menuWindow() {
        TextView tab = text("功能");
        return tab == null ? null : tab.getRootView();
    }

    private static void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = importance;
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void launcherShowsTheMenuAsForegroundService_followsTheAppState_andRemovesItsWindows() {
        ServiceController<Launcher> launcher = AppDriver.start();
        Notification notification = shadowOf(launcher.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel("mod_menu_channel"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        View menu = menuWindow();
        tap("日志");
        tap("日志窗口");
        View logWindow = windows().get(windows().size() - 1);

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(View.INVISIBLE, logWindow.getVisibility());
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, logWindow.getVisibility());

        launcher.destroy();
        assertNull(menuWindow());
        assertFalse(MenuLogWindow.isShowing());
    }

    @Test
    public void tabShowsItsPage_marksTheTab_andTheScrollBarFollows() {
        AppDriver.start();
        int accent = MenuThemes.current().ACCENT;
        assertEquals(accent, text("功能").getCurrentTextColor());
        assertNotNull(text("金币数量"));

        tap("主题");
        assertEquals(accent, text("主题").getCurrentTextColor());
        assertNotEquals(accent, text("功能").getCurrentTextColor());
        assertNull(text("金币数量"));
        View content = text("选择主题");
        while (!(content instanceof ScrollView)) content = (View) content.getParent();
        View thumb = ((android.view.ViewGroup) content.getParent()).getChildAt(2);
        assertEquals(View.VISIBLE, thumb.getVisibility());

        int themeThumb = thumb.getLayoutParams().height;

        tap("日志");
        assertNotNull(text("清空日志"));
        assertTrue(thumb.getLayoutParams().height > themeThumb);
    }

    @Test
    public void collapseGivesWayToTheIcon_andTheIconBringsTheMenuBack() {
        AppDriver.start();
        tap("—");
        assertNull(menuWindow());
        View last = windows().get(windows().size() - 1);
        ImageView icon = (ImageView) last;
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        assertEquals(42, ((WindowManager.LayoutParams) icon.getLayoutParams()).width);

        icon.performClick();
        settle();
        assertNotNull(menuWindow());
        assertFalse(windows().contains(icon));
    }

    @Test
    public void typedValueIsStoredShownLogged_andANewMenuShowsIt() {
        ServiceController<Launcher> launcher = AppDriver.start();
        tap("金币数量");
        EditText field = first(text("确定").getRootView(), EditText.class);
        assertEquals("0", field.getText().toString());
        field.setText("123");
        tap("确定");

        assertNotNull(text("123"));
        assertEquals(123, new FeatureManager(app()).loadInt("金币数量", 1, -1));
        assertEquals(123, Preferences.loadPrefInt("金币数量", 1));
        String[] log = MenuLog.snapshot();
        assertTrue(log[log.length - 1].endsWith("金币数量 = 123"));

        launcher.destroy();
        AppDriver.start();
        assertNotNull(text("123"));
    }

    @Test
    public void themeCardRecoloursTheMenuAtOnce_andANewMenuStartsInIt() {
        ServiceController<Launcher> launcher = AppDriver.start();
        tap("主题");
        assertNotNull(find((View) text("极光玻璃").getParent(), "使用中"));

        tap("曜石黑");
        int obsidian = MenuThemes.get("obsidian").ACCENT;
        assertEquals(obsidian, text("主题").getCurrentTextColor());
        assertNotNull(find((View) text("曜石黑").getParent(), "使用中"));
        assertEquals(1, Preferences.with(app()).readInt("menu_theme_key", -1));

        launcher.destroy();
        AppDriver.start();
        assertEquals(obsidian, text("功能").getCurrentTextColor());
    }

    @Test
    public void logPageOpensTheLiveLogWindow_clears_andExports() throws Exception {
        ServiceController<Launcher> launcher = AppDriver.start();
        tap("日志");
        tap("日志窗口");
        assertNotNull(text("开"));
        TextView lines = first(windows().get(windows().size() - 1), TextView.class);
        MenuLog.append("测试", "hello");
        assertTrue(lines.getText().toString().endsWith("[测试] hello"));

        tap("清空日志");
        assertEquals(1, MenuLog.count());
        assertTrue(lines.getText().toString().endsWith("log cleared"));

        tap("导出日志");
        File exported = new File(app().getFilesDir(), "logs/runtime.log");
        // The export runs on its own thread and logs once the file is written.
        for (int i = 0; i < 50 && MenuLog.count() < 2; i++) Thread.sleep(100);
        assertTrue(MenuLog.snapshot()[1].contains("日志已导出"));
        assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("log cleared"));

        tap("日志窗口");
        assertFalse(MenuLogWindow.isShowing());
        assertNotNull(text("关"));
        launcher.destroy();
    }

    @Test
    public void nativeOverlayWindowIsFullScreenAndUntouchable_belowTheMenu_andGoesOnDestroy() {
        ServiceController<Launcher> launcher = AppDriver.start();
        List<View> windows = windows();
        View overlay = null;
        for (View window : windows) if (window instanceof ImGuiSurfaceView) overlay = window;
        assertTrue(windows.indexOf(overlay) < windows.indexOf(menuWindow()));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        assertEquals(flags, lp.flags & flags);

        launcher.destroy();
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void menuWidthFollowsTheScreenWidth() {
        AppDriver.start();
        int before = ((WindowManager.LayoutParams) menuWindow().getLayoutParams()).width;
        RuntimeEnvironment.setQualifiers("w240dp-h470dp");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int after = ((WindowManager.LayoutParams) menuWindow().getLayoutParams()).width;
        assertEquals(MenuMetrics.panelWidthPx(app()), after);
        assertTrue(after < before);
    }
}

/*
 * Foreground service that hosts the floating menu. onCreate posts a notification, creates the Menu
 * and shows it, then starts a self-repeating main-thread task, which onDestroy stops. Every second
 * that task checks whether this app's own process is in the foreground and shows or hides the menu,
 * the log window and the native overlay to match. START_STICKY asks the system to restart the
 * service if it is killed.
 */
package com.Welneto.ModMenu;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

public class Launcher extends Service {

    private static final String CHANNEL_ID = "mod_menu_channel";
    private static final int NOTIFICATION_ID = 1001;

    Menu menu;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundSafely();

        menu = new Menu(this);
        menu.SetWindowManagerWindowService();
        menu.ShowMenu();

        // Handler() binds to the calling thread's looper, which in onCreate is the main thread, so
        // the view changes in refreshVisibility run on the UI thread.
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshVisibility();
                // Reposting itself keeps the check running once a second until onDestroy.
                handler.postDelayed(this, 1000L);
            }
        });
    }

    /**
     * On API 26 and later a channel must exist before notifying; any failure here is swallowed, so
     * the service then runs without foreground status.
     */
    private void startForegroundSafely() {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID, "悬浮菜单", NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(false);
                channel.setDescription("保持悬浮菜单常驻，避免被系统清理");
                nm.createNotificationChannel(channel);
            }

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }

            Intent open = new Intent(this, MainActivity.class);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE exists from API 23, so older versions pass no flag.
            PendingIntent pi = PendingIntent.getActivity(this, 0, open,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? PendingIntent.FLAG_IMMUTABLE : 0);

            builder.setContentTitle("悬浮菜单运行中")
                    .setContentText("菜单会一直贴在画面上，点此回到应用")
                    .setSmallIcon(android.R.drawable.ic_menu_manage)
                    .setOngoing(true)
                    .setContentIntent(pi);

            startForeground(NOTIFICATION_ID, builder.build());
        } catch (Throwable ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void refreshVisibility() {
        if (menu == null) return;
        boolean notInGame = isNotInGame();
        menu.checkOrientationChanged();
        menu.setVisibility(notInGame ? View.INVISIBLE : View.VISIBLE);
        MenuLogWindow.setAppVisible(!notInGame);

        // Native call failures are ignored so the polling loop keeps running.
        try {
            Menu.nativeSetOverlayVisible(!notInGame);
        } catch (Throwable ignored) {
        }
    }

    /**
     * getMyMemoryState fills in importance for this app's own process only; any value other than
     * IMPORTANCE_FOREGROUND counts as not in game.
     */
    private boolean isNotInGame() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (menu != null) {
            menu.onDestroy();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system may restart the service with a null intent, hence the
        // check.
        if (intent != null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return START_STICKY;
    }
}

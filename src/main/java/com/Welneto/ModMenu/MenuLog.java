package com.Welneto.ModMenu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/** 内存日志缓冲 + 监听通知。 */
public final class MenuLog {

    private static final int MAX_LINES = 500;     // 缓冲上限
    private static final int MAX_LINE_LEN = 512;  // 单行最大长度
    private static final String FILE_NAME = "runtime.log";
    private static final SimpleDateFormat fmt =
            new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public interface Listener {
        void onLogAppended(String line);
    }

    private static final ArrayDeque<String> buffer = new ArrayDeque<>(MAX_LINES);
    private static final Object lock = new Object();
    private static volatile Listener listener;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private MenuLog() {}

    public static void append(String msg) {
        if (msg == null) return;

        String stamp;
        synchronized (fmt) { // SimpleDateFormat 非线程安全，多线程同时写日志时须互斥
            stamp = fmt.format(new Date());
        }
        String line = stamp + "  " + truncate(msg);

        synchronized (lock) {
            if (buffer.size() >= MAX_LINES) {
                buffer.pollFirst();
            }
            buffer.addLast(line);
        }

        notifyListener(line);
    }

    /** 快速格式化追加，不必自己拼 "[" + tag + "] " */
    public static void append(String tag, String msg) {
        append("[" + tag + "] " + msg);
    }

    // ===== 监听器 =====

    private static void notifyListener(final String line) {
        Listener l = listener;
        if (l == null) return;

        // 保证在主线程回调：已在主线程则直接调用，否则投递到主线程
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.onLogAppended(line);
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    Listener l2 = listener;
                    if (l2 != null) l2.onLogAppended(line);
                }
            });
        }
    }

    private static String truncate(String msg) {
        if (msg.length() <= MAX_LINE_LEN) return msg;
        return msg.substring(0, MAX_LINE_LEN) + "…(截断)";
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    // ===== 查询 =====

    public static String[] snapshot() {
        synchronized (lock) {
            return buffer.toArray(new String[0]);
        }
    }

    public static int count() {
        synchronized (lock) {
            return buffer.size();
        }
    }

    // ===== 操作 =====

    public static void clear() {
        synchronized (lock) {
            buffer.clear();
        }
        append("log cleared");
    }

    /** 把当前内存日志写入 files/logs/runtime.log */
    public static void flushToFile(final Context context) {
        if (context == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context.getFilesDir(), "logs");
                if (!dir.exists()) dir.mkdirs();
                File f = new File(dir, FILE_NAME);
                PrintWriter pw = null;
                try {
                    pw = new PrintWriter(new FileWriter(f, false));
                    for (String ln : snapshot()) pw.println(ln);
                    pw.flush();
                    append("日志已导出: " + f.getAbsolutePath());
                } catch (IOException e) {
                    append("日志导出失败: " + e.getMessage());
                } finally {
                    if (pw != null) {
                        pw.close();
                    }
                }
            }
        }, "MenuLog-flush").start();
    }

    /** 返回已落盘的日志文件，不存在时返回 null */
    public static File getExportFile(Context context) {
        File f = new File(new File(context.getFilesDir(), "logs"), FILE_NAME);
        return f.exists() ? f : null;
    }

    /** 当前进程 ID */
    public static String pid() {
        return String.valueOf(android.os.Process.myPid());
    }
}

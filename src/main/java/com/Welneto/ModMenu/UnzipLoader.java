/*
 * Runs asset-sync jobs off the main thread and reports the outcome back on it. Public start
 * methods check their input, wrap the work in a Task and hand it to run. run shows a start message
 * and executes the task on the shared worker thread, turning exceptions or a null result into
 * error Results. It then posts onFinished to the main looper, which shows the message and, unless
 * the result is an error, calls Main.saveBoolean with SP_NAME and SP_KEY.
 */
package com.Welneto.ModMenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * assets 资源同步加载入口：在后台线程解压数据包，完成后在主线程提示结果。
 */
public final class UnzipLoader {
    // SP 文件名
    private static final String SP_NAME = "SaveData";

    // 同步完成标记的 key
    private static final String SP_KEY = "dome";

    // 单线程池：固定只用 1 个线程，任务按顺序执行
    // 守护线程：进程被杀时不阻塞退出
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Each worker thread is named after the class, so it can be told apart from other
            // threads.
            Thread t = new Thread(r, "UnzipLoader");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Bound to the main looper when the class loads, so results are delivered on the UI thread
     * whichever thread called start.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UnzipLoader() {
    }

    public static void start(Context context, String obbName) {
        start(context, obbName, true);
    }

    /**
     * Returns silently when context is null or the name is blank, including whitespace only. A
     * true from extractObbIfChanged selects the updated text and false the up-to-date text. Any
     * Throwable becomes an error Result.
     */
    public static void start(Context context, final String obbName, boolean preferFloating) {
        if (context == null || isEmpty(obbName)) {
            return;
        }
        run(context, preferFloating, "正在校验资源...", new Task() {
            @Override
            public Result run(Context context) {
                try {
                    AssetExtractor extractor = new AssetExtractor(context);
                    boolean changed = extractor.extractObbIfChanged(obbName);
                    return changed
                            ? Result.ok("资源已更新，黑屏则需要重启应用")
                            : Result.ok("资源已是最新");
                } catch (Throwable t) {
                    return Result.error("数据包处理失败：" + brief(t));
                }
            }
        });
    }

    /** 加载 assets 根目录下全部同后缀文件 */
    public static void startBySuffix(Context context, String suffix) {
        startBySuffix(context, suffix, false, true);
    }

    /** 加载 assets 下同后缀文件，recursive 为 true 时包含子目录 */
    public static void startBySuffix(Context context, String suffix, boolean recursive) {
        startBySuffix(context, suffix, recursive, true);
    }

    /**
     * Collects matching asset paths, fails if listing throws or nothing matches, then extracts
     * each match, counting updates and failures and keeping only the first error. Example: 5
     * matches, 2 updated, 1 failed give a warn text with those counts. Warn still counts as done,
     * while zero matches gives an error and no completion flag.
     */
    public static void startBySuffix(Context context, String suffix, final boolean recursive, boolean preferFloating) {
        final String dotSuffix = normalizeSuffix(suffix);
        if (context == null || dotSuffix == null) {
            return;
        }
        run(context, preferFloating, "正在校验资源...", new Task() {
            @Override
            public Result run(Context context) {
                AssetExtractor extractor = new AssetExtractor(context);
                List<String> matches = new ArrayList<>();
                try {
                    collectBySuffix(extractor, context.getAssets(), "", dotSuffix, recursive, matches);
                } catch (Exception e) {
                    return Result.error("读取 assets 失败：" + brief(e));
                }
                if (matches.isEmpty()) {
                    return Result.error("assets 中没有 " + dotSuffix + " 文件");
                }

                int updated = 0;
                int failed = 0;
                String firstError = null;
                for (String path : matches) {
                    // The try is per path, so one failing asset does not stop the others from
                    // being extracted.
                    try {
                        if (extractor.extractObbIfChanged(path)) {
                            updated++;
                        }
                    } catch (Exception e) {
                        failed++;
                        if (firstError == null) {
                            firstError = fileName(path) + "（" + brief(e) + "）";
                        }
                    }
                }

                String ok = dotSuffix + " 共 " + matches.size() + " 个，更新 " + updated + " 个(重启APP生效)";
                if (failed == 0) {
                    return Result.ok(ok);
                }
                return Result.warn(ok + "，" + failed + " 个失败：" + firstError);
            }
        });
    }

    /**
     * Paths are relative to the assets root, joined with "/" and no leading slash. Listing "" with
     * child "a" gives "a", and a child of it gives "a/b.obb". The directory check goes through
     * extractor.isDirectory. The child name is lowercased before matching, so "X.OBB" matches
     * ".obb".
     */
    private static void collectBySuffix(AssetExtractor extractor, AssetManager assets, String dir, String dotSuffix,
                                        boolean recursive, List<String> out) throws Exception {
        String[] children = assets.list(dir);
        if (children == null) {
            return;
        }
        for (String child : children) {
            String path = dir.isEmpty() ? child : dir + "/" + child;
            if (extractor.isDirectory(path)) {
                if (recursive) {
                    collectBySuffix(extractor, assets, path, dotSuffix, recursive, out);
                }
            } else if (child.toLowerCase(Locale.ROOT).endsWith(dotSuffix)) {
                out.add(path);
            }
        }
    }

    /**
     * Trims, lowercases and adds a leading dot when missing: " OBB " becomes ".obb", while ".lua"
     * stays ".lua". A blank suffix gives null, which makes the caller return.
     */
    private static String normalizeSuffix(String suffix) {
        if (isEmpty(suffix)) {
            return null;
        }
        String s = suffix.trim().toLowerCase(Locale.ROOT);
        return s.startsWith(".") ? s : "." + s;
    }

    private static void run(final Context context, boolean preferFloating, String startText, final Task task) {
        // Floating display is used when requested or when the context is not an Activity, so an
        // application context always shows floating even if preferFloating is false.
        final boolean floating = preferFloating || !(context instanceof Activity);
        MenuToast.info(context, floating, startText);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Result result;
                try {
                    result = task.run(context);
                } catch (Throwable t) {
                    result = Result.error("资源同步异常：" + brief(t));
                }
                if (result == null) {
                    result = Result.error("资源同步失败");
                }
                // A final copy is needed for capture by the anonymous Runnable below.
                final Result r = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onFinished(context, floating, r);
                    }
                });
            }
        });
    }

    private static void onFinished(Context context, boolean floating, Result result) {
        MenuToast.show(context, floating, result.text, result.kind);
        // isDone is true for both ok and warn, so a partial failure still records completion.
        if (result.isDone()) {
            // 未出错时在主线程记录完成标记
            Main.saveBoolean(context, SP_NAME, SP_KEY);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * "a/b/c.obb" gives "c.obb", and a path with no slash is returned whole.
     */
    private static String fileName(String path) {
        if (path == null) {
            return "";
        }
        int i = path.lastIndexOf('/');
        return i >= 0 ? path.substring(i + 1) : path;
    }

    /**
     * Builds a short one-line message. "disk\nfull" becomes "disk full", a 50-character message is
     * cut to its first 40 characters plus "…", and a blank message falls back to the simple class
     * name.
     */
    private static String brief(Throwable t) {
        if (t == null) {
            return "未知错误";
        }
        String msg = t.getMessage();
        if (msg == null || msg.trim().isEmpty()) {
            msg = t.getClass().getSimpleName();
        }
        msg = msg.replace('\n', ' ').trim();
        return msg.length() > 40 ? msg.substring(0, 40) + "…" : msg;
    }

    private interface Task {
        Result run(Context context);
    }

    /**
     * kind holds "ok", "warn" or "error" and is passed unchanged to MenuToast.show as the display
     * style.
     */
    private static final class Result {
        final String text;
        final String kind;

        private Result(String text, String kind) {
            this.text = text;
            this.kind = kind;
        }

        static Result ok(String text) {
            return new Result(text, "ok");
        }

        static Result warn(String text) {
            return new Result(text, "warn");
        }

        static Result error(String text) {
            return new Result(text, "error");
        }

        boolean isDone() {
            return !"error".equals(kind);
        }
    }
}

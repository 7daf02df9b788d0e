package com.talvifen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import org.robolectric.util.ReflectionHelpers;
import com.talvifen.util.ThreadManager;
import com.zhy.http.okhttp.OkHttpUtils;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the back-end stand-in runs in-process, fresh from its seed for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void resetBackend() {
        Store.reset();
    }

    /** Where the app's background work runs: AsyncTask's, ThreadManager's, OkHttp's (door module) and UIL's three (none before its first load). */
    private static List<ThreadPoolExecutor> pools() throws Exception {
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        pools.add((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        pools.add((ThreadPoolExecutor) ThreadManager.getLongPool());
        pools.add((ThreadPoolExecutor) OkHttpUtils.getInstance().getOkHttpClient().dispatcher().executorService());
        Field engine = ImageLoader.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Object e = engine.get(ImageLoader.getInstance());
        for (String name : e == null ? new String[0] : new String[] {"taskExecutor", "taskExecutorForCachedImages", "taskDistributor"}) {
            Field f = e.getClass().getDeclaredField(name);
            f.setAccessible(true);
            pools.add((ThreadPoolExecutor) f.get(e));
        }
        return pools;
    }

    /** Plain threads (new Thread(), named "Thread-N") alive now. */
    private static Set<Thread> plainThreads() {
        Set<Thread> out = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().matches("Thread-\\d+")) {
                out.add(t);
            }
        }
        return out;
    }

    private Set<Thread> plainThreadsBefore;

    @Before
    public void notePlainThreads() {
        plainThreadsBefore = plainThreads();
    }

    /**
     * The background work the test started (loads, pictures, plain threads) ends within it, and the main looper takes what it posted,
     * so that none of it lands in a later test (there it ran before the next test's app was set up and crashed).
     */
    @After
    public void finishBackgroundWork() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0; // idle twice running: a task just taken from a queue is not counted active yet
        while (quiet < 2 && System.currentTimeMillis() < end) {
            boolean idle = true;
            for (ThreadPoolExecutor p : pools()) {
                idle &= p.getActiveCount() == 0 && p.getQueue().isEmpty();
            }
            Set<Thread> started = plainThreads();
            started.removeAll(plainThreadsBefore);
            for (Thread t : started) {
                StackTraceElement[] at = t.getStackTrace();
                if (at.length > 0 && at[0].getClassName().equals("java.lang.Thread") && at[0].getMethodName().startsWith("sleep")) {
                    t.interrupt(); // a countdown (the SMS code's 60 s) between ticks: it ends when interrupted
                }
            }
            idle &= started.isEmpty();
            quiet = idle ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle(); // their views get what they loaded; what it starts is waited for too
            Thread.sleep(10);
        }
    }

    /** Whether the view shows a loaded picture (a failed load's setImageBitmap(null) leaves an empty drawable). */
    public static boolean showsPicture(ImageView v) {
        return shownBitmap(v) != null;
    }

    /** The picture a view shows: its plain bitmap, or the one that a rounded displayer draws; else null. */
    public static Bitmap shownBitmap(ImageView v) {
        Drawable d = v.getDrawable();
        if (d instanceof RoundedBitmapDisplayer.RoundedDrawable) {
            return ReflectionHelpers.getField(ReflectionHelpers.getField(d, "bitmapShader"), "mBitmap");
        }
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Runs the main looper (its clock 100 ms a turn) until the condition holds; background threads get real time. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 15 s");
    }
}

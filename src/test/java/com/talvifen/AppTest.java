package com.talvifen;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.nostra13.universalimageloader.core.ImageLoader;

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

    private long imageTasks;

    /** UIL's three pools (loads, cached loads, distribution); none before its first load. */
    private static ThreadPoolExecutor[] imagePools() throws Exception {
        Field engine = ImageLoader.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Object e = engine.get(ImageLoader.getInstance());
        String[] names = {"taskExecutor", "taskExecutorForCachedImages", "taskDistributor"};
        ThreadPoolExecutor[] pools = new ThreadPoolExecutor[e == null ? 0 : 3];
        for (int i = 0; i < pools.length; i++) {
            Field f = e.getClass().getDeclaredField(names[i]);
            f.setAccessible(true);
            pools[i] = (ThreadPoolExecutor) f.get(e);
        }
        return pools;
    }

    private static long imageTaskCount() throws Exception {
        long n = 0;
        for (ThreadPoolExecutor p : imagePools()) {
            n += p.getTaskCount();
        }
        return n;
    }

    @Before
    public void countImageLoads() throws Exception {
        imageTasks = imageTaskCount();
    }

    /** The pictures the test had loaded (UIL) reach their views within it, so that no load ends in a later test. */
    @After
    public void finishImageLoads() throws Exception {
        if (imageTaskCount() == imageTasks) {
            return;
        }
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0; // idle twice running: a task just taken from a queue is not counted active yet
        while (quiet < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            boolean idle = true;
            for (ThreadPoolExecutor p : imagePools()) {
                idle &= p.getActiveCount() == 0 && p.getQueue().isEmpty();
            }
            quiet = idle ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle(); // their views get what they loaded
    }

    /** Whether the view shows a loaded picture (a failed load's setImageBitmap(null) leaves an empty drawable). */
    public static boolean showsPicture(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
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

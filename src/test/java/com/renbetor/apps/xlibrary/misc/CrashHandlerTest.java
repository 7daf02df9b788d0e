/*
 * Runs CrashHandler under Robolectric. A thread in its own group throws, and the test polls the
 * main looper until an exit attempt is caught. It then reads the first xlog row from Store to
 * check the report body and its sign, and checks that the process was killed. The security manager
 * and the default uncaught handler are global, so finally puts both back even when the wait fails.
 */
package com.renbetor.apps.xlibrary.misc;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.talvifen.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrashHandlerTest extends AppTest {
    static final String URL = "http://api.example/qpi/xlibrary/";

    /** An uncaught exception is posted to the record URL with the server's timestamp, then the process ends. */
    @Test
    public void uncaughtExceptionIsReportedAndProcessEnds() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Saved so the finally block can restore whatever default handler was in place before
        // init.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicBoolean exited = new AtomicBoolean();
        // System.exit(1) would end the test JVM: it is noted and refused, and the crashing threads' group drops the refusal.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the test working under this manager, including
            // the setSecurityManager(null) call in finally.
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) {
                exited.set(true);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CrashHandler.getInstance("u1", ctx.getPackageName(), URL + "timestamp?", URL + "record?").init(ctx);
            ThreadGroup app = new ThreadGroup("app") {
                @Override public void uncaughtException(Thread t, Throwable e) {
                    if (!(e instanceof SecurityException)) super.uncaughtException(t, e);
                }
            };
            new Thread(app, () -> { throw new IllegalStateException("boom"); }).start();
            // Each poll advances the main looper by 500 ms so any work the handler posts there can
            // run, until the exit attempt is seen.
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return exited.get();
            });
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        Map<String, Object> row = Store.table("xlog").get(0);
        String body = (String) row.get("body");
        assertTrue(body, body.contains("\"user\":\"u1\"") && body.contains("IllegalStateException: boom"));
        // The stored sign must equal the md5 of the package name followed by the row's t value.
        assertEquals(X.EncryptHelper.md5(ctx.getPackageName() + row.get("t")), row.get("sign"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

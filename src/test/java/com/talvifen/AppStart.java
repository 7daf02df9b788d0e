/*
 * Grants storage permission and launches WelcomeActivity. It then loads, by name, the class of the
 * first activity that WelcomeActivity starts and builds it from the same intent. After running for
 * about three seconds, it prints that screen's simple name and copies its screenshot to
 * target/first-screen.png. Native graphics mode lets the screenshot hold real drawing.
 */
package com.talvifen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.talvifen.owner.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** The start command (start.sh): launches the app and reports the first screen the user gets. Not part of `mvn test`. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(cls, next[0]).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // await keeps turning the main looper for three seconds of wall-clock time, so posted and
        // delayed work runs before the capture.
        await(() -> System.currentTimeMillis() > end);
        System.out.println("First screen: " + cls.getSimpleName());
        File png = Screens.png(screen, "first-screen");
        // REPLACE_EXISTING lets repeated runs overwrite the previous screenshot.
        java.nio.file.Files.copy(png.toPath(), new File("target/first-screen.png").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}

/*
 * Takes screenshots of the app as it runs: NATIVE graphics mode gives view.draw real pixels, so
 * each PNG holds what that screen shows. Between shots the test waits on visibility, then gives
 * the home screen a second of looper time so delayed work has drawn before the capture.
 */
package org.talvolio.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the portal stand-in on the shipped data, then TalvoLio as the launcher
 * starts it; confirms the highlighted service as a user would and saves what each screen shows.
 * Not a test (its name keeps it out of `mvn test`): run it with -Dtest=RunApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTest {
    @Test
    public void run() throws Exception {
        allowDevice();
        start();
        // Finds the service layout by id on the activity rather than through the login fragment.
        waitFor(() -> activity.findViewById(com.studio.newhybrid.R.id.service_layout).getVisibility() == View.VISIBLE);
        screenshot("login.png");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> activity.loginContainer.getVisibility() == View.GONE);
        runFor(1000);
        screenshot("home.png");
    }

    private void screenshot(String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view's laid-out size, so the whole window is captured.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The screenshot.dir system property overrides the output folder, which defaults to
        // target/screenshots; mkdirs leaves an existing folder as it is.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file is the only check made on the image.
        assertTrue(file.length() > 0);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}

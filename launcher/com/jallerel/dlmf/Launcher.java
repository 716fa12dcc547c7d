/*
 * Runs the app headless under Robolectric from a plain main method. main hands the nested Start
 * test to JUnit. Start opens the splash activity by its launcher intent and keeps stepping the
 * main looper, following each activity that gets started, until a non-splash screen settles. It
 * then prints that screen's visible texts and draws it to a PNG, and the process exit code reports
 * whether the test passed.
 */
package com.jallerel.dlmf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's launcher. Robolectric is this app's host here: it starts the manifest's
 * launcher activity, lets the splash wait pass, follows each activity that is started, then prints
 * the class and the visible texts of the screen it lands on and saves that screen as a PNG.
 */
public class Launcher {

    public static void main(String[] args) {
        // runClasses collects failures instead of throwing them, so each trace is printed here and
        // the exit status is 0 only when the single test passed.
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes View.draw paint real pixels, which the saved screenshot depends
     * on.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {

        @Test
        public void start() throws Exception {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.jallerel.dlmf", "com.jallerel.dlmf.ui.activities.SplashScreenActivity");
            Activity activity = open(launch);
            // The splash waits in real time on its own threads before it starts the next screen.
            for (int i = 0; i < 300; i++) {
                // Each pass runs pending main-looper work, then takes the next intent the current
                // activity started. A new screen resets the count, so 300 passes of 100 ms, about
                // 30 seconds, bound the wait for each screen rather than for the whole run. A
                // non-splash screen that starts nothing ends the loop, while a splash that never
                // moves on is reported as it is once the passes run out.
                ShadowLooper.idleMainLooper();
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = open(next);
                    i = 0;
                } else if (!activity.getClass().getSimpleName().startsWith("Splash")) {
                    break;
                }
                Thread.sleep(100);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist, since FileOutputStream does not create folders.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved: " + png.getAbsolutePath());
        }

        private static Activity open(Intent intent) throws ClassNotFoundException {
            System.out.println("Started: " + intent.getComponent().getClassName());
            // The component class must be an Activity on the classpath; setup drives it through
            // create, start and resume before it is returned.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private static void printTexts(View view) {
            // A hidden or gone view is skipped together with its whole subtree; otherwise views
            // are visited depth first in child order, and buttons print too, being TextViews.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

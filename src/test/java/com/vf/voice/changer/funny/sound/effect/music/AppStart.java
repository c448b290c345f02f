package com.vf.voice.changer.funny.sound.effect.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vf.voice.changer.funny.sound.effect.music.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: does the host's part and no more. It starts the stand-in server, launches the
 * manifest's launcher activity, runs the main looper, follows each activity the app starts as Android
 * would, prints each screen's visible texts and, where native graphics can draw, writes a PNG of each
 * screen under target/screens/. Its name is outside surefire's default includes: run it with
 * {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher activity is resolved from the manifest; found.get(0) throws if no
            // activity declares MAIN and LAUNCHER for this package.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            // setClassName turns the query intent into an explicit one, so the loop can read its
            // component.
            Intent next = launcher.setClassName(launcher.getPackage(), found.get(0).activityInfo.name);
            // At most eight screens are visited; a null next intent, meaning nothing was started,
            // ends the loop earlier.
            for (int screen = 1; next != null && screen <= 8; screen++) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() runs create, start, postCreate, resume and visible, so the decor view is
                // attached before it is read.
                Activity activity = Robolectric.buildActivity(cls, next).setup().get();
                // Runs queued main-looper work over 12 seconds of simulated time, so delayed posts
                // fire and can start the next activity.
                ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
                System.out.println("== screen " + screen + ": " + cls.getSimpleName());
                printTexts(activity.getWindow().getDecorView());
                writePng(activity.getWindow().getDecorView(), screen + "-" + cls.getSimpleName());
                // getNextStartedActivity removes the intent it returns, so each recorded start is
                // followed at most once.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        } finally {
            StandInServer.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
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

    private static void writePng(View root, String name) {
        try {
            // createBitmap throws on a width or height of 0, so each is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            // The path is relative to the working directory; mkdirs creates target/screens if it
            // is absent.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + file + ")");
        } catch (Throwable e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }
}

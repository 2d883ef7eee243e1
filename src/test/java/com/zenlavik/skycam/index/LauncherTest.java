/*
 * Starts the app the way the home screen does, by resolving the MAIN/LAUNCHER intent within this
 * package. It then checks that the home page fragment shows and saves a drawing of the screen as a
 * PNG. startLauncher is shared: MainActivityTest calls it to get a started, visible activity for
 * its tests.
 */
package com.zenlavik.skycam.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.mian.MainFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does: the activity that the manifest's MAIN/LAUNCHER intent names.
 * The README's start command runs this class; it leaves a picture of the screen in
 * target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    @After
    public void tearDown() throws Exception {
        AppStart.forget();
    }

    /** The activity that the launcher starts, with the intent that it sends. */
    public static Activity startLauncher() throws Exception {
        // Limited to this package, so activities of other installed packages cannot match.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // The manifest must name exactly one launcher activity; none or two fail here instead of
        // one being picked.
        assertEquals(1, found.size());
        // Loads the class the manifest names and checks that it is an Activity. A wrong name
        // throws ClassNotFoundException or ClassCastException.
        Class<? extends Activity> launcher =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume. visible() attaches its
        // window, so the views get a size to draw at.
        return Robolectric.buildActivity(launcher, intent).setup().visible().get();
    }

    @Test
    public void launcherShowsTheHomePage() throws Exception {
        AppCompatActivity activity = (AppCompatActivity) startLauncher();
        boolean homeShown = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // OR-ing keeps the flag true once any visible MainFragment is met, whatever other
            // fragments the list holds.
            homeShown |= fragment instanceof MainFragment && fragment.isVisible();
        }
        assertTrue(homeShown);

        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view. With the w360dp-h640dp-xhdpi qualifiers at two pixels per dp,
        // a full-screen decor view gives 720 by 1280.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path, so the file lands in a target folder under the working directory, and
        // that folder must exist for the stream to open.
        File file = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}

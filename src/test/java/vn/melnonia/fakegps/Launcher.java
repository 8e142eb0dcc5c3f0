/*
 * Starts the app on Robolectric as a phone's launcher would, resolving the launcher activity from
 * the manifest and driving it to resumed with mock locations allowed. It then prints the
 * activity's title and draws the whole window, with native graphics, into a PNG in target. It
 * asserts nothing: it passes as long as the launch and the drawing do not throw.
 */
package vn.melnonia.fakegps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric, its host here, as a user's phone would: mvn -q test -Dtest=Launcher.
 * Prints the title and saves the window to target/launcher.png. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's developer option that allows mock locations
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first activity that answers the launcher intent, as resolved from the
        // manifest.
        String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(name), launch).setup().get();
        // Runs work posted during start-up, such as fragment transactions, before the title is
        // read and the window drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(activity.getTitle());

        View window = activity.getWindow().getDecorView();
        // setup has made the window visible and laid out, so its size is the emulated screen's
        // size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

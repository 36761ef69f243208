/*
 * Starts the app with consent given, using a fixed phone-sized screen and native graphics so views
 * draw real pixels. For each of the three pages it shows the page, lets looper time pass, draws
 * the window into a bitmap and writes it as a PNG. It asserts nothing and fails only if startup or
 * file writing throws.
 */
package mellalor.com.satelliteestimator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;

/**
 * Starts the app under Robolectric through the manifest's launcher, walks its three pages and
 * saves a picture of each under target/screens. Run it alone: mvn -q test -Dtest=AppStarter
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStarter {

    @Test
    public void start() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        File folder = new File("target/screens");
        folder.mkdirs();
        for (int page = 0; page < 3; page++) {
            activity.showPage(page);
            // Moves the fake clock 1.5 s, so work delayed after the page switch has run before the
            // picture is taken.
            AppHarness.advance(1500);
            View root = activity.getWindow().getDecorView();
            // Draws the decor view, the whole window at its laid-out size, so the picture matches
            // what the screen shows.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(folder, "page" + page + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("page " + page + ": " + file.getAbsolutePath());
        }
    }
}

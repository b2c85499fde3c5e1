/*
 * Launches the app once with loading finished, draws the top screen's decor view into a bitmap and
 * writes it as a PNG file.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start command: the app's first launch in Robolectric, the top screen saved to target/top-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity main = App.launch();
        View top = main.getWindow().getDecorView();
        // At w360dp-h640dp and xhdpi (2 pixels per dp) the decor view measures 720 by 1280 pixels.
        Bitmap screen = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(screen));
        // The target directory must exist; try-with-resources closes the stream even if writing
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/top-screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Runs as a JUnit test only to bring the app to its main screen, open the side drawer, print every
 * visible on-screen text and save the rendered window as a PNG. Native graphics mode makes drawing
 * produce real pixels rather than empty bitmaps.
 */
package com.zaldenix.voa;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldenix.voa.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test suite): Robolectric, the app's host, launches the
 * manifest's launcher activity through the real Application against the stand-in server, follows the
 * app to its main screen, prints what the screen shows and saves target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = AppStartTest.startApp();
        // Lets 3 s of posted main-thread work settle before the drawer is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        // One more second of looper time after the unanimated drawer opening, so layout is final
        // before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        print(root);
        // A bitmap the size of the decor view; drawing the root captures the whole window, open
        // drawer included.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands under target in the working directory.
        File png = new File("target/main-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not shown hides its whole subtree, so recursion stops here.
        if (!view.isShown()) {
            return;
        }
        // Prints only non-empty texts with a non-empty visible rectangle on screen, skipping ones
        // clipped or scrolled out of view.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

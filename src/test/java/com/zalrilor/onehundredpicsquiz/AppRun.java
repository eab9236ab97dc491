/*
 * Starts the app the way the launcher would and waits until the splash starts its next activity.
 * It builds the store from that intent and waits until the first category row has tiles. It then
 * prints the bar and each row, and renders the whole window into a PNG. Both waits poll the main
 * looper every 100 ms for at most 600 rounds, about a minute.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the launcher activity as the platform resolves it, its background start-up, then
 * the store screen it opens. Prints what the store screen shows and writes it to target/store.png.
 * Run: mvn -B -ntp test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    /**
     * Returns the first activity the given one starts, idling the main looper between checks so
     * posted work can run; throws after 600 rounds of 100 ms, about 60 seconds.
     */
    static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            // Sleeping gives real background threads time to post their results, which idling
            // alone does not.
            Thread.sleep(100);
        }
        throw new IllegalStateException(activity + " started nothing");
    }

    /**
     * Joins the text of every visible TextView under view in depth-first order, each followed by a
     * space; a hidden view hides its whole subtree.
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        String out = view instanceof TextView ? ((TextView) view).getText() + " " : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return out;
    }

    /**
     * Prints one line per row: the label, then each child tile's trimmed text in brackets, such as
     * label: [a b] [c].
     */
    static void printTiles(String label, ViewGroup row) {
        System.out.print("  " + label + ":");
        for (int i = 0; i < row.getChildCount(); i++) {
            System.out.print(" [" + texts(row.getChildAt(i)).trim() + "]");
        }
        System.out.println();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loads the launcher class reflectively, so the test follows whichever activity the
        // manifest marks as the launcher.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = waitForNextActivity(splash);

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
        ViewGroup firstRow = (ViewGroup) store.findViewById(R.id.storecategory1);
        // Tiles appear asynchronously; the loop ends once the first row has children or after 600
        // rounds, whichever comes first.
        for (int i = 0; i < 600 && firstRow.getChildCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Launcher " + launcher.getSimpleName() + " opened " + next.getComponent().getShortClassName());
        System.out.println("Store screen shows:");
        // The bar is the title view's parent, so sibling texts in the bar print too.
        System.out.println("  bar: " + texts((View) store.findViewById(R.id.storetitle).getParent()).trim());
        printTiles(store.getString(R.string.mypacks), (ViewGroup) store.findViewById(R.id.mypacks));
        int[] rows = {R.id.storecategory1, R.id.storecategory2, R.id.storecategory3, R.id.storecategory4};
        for (int i = 0; i < rows.length; i++) {
            printTiles(store.getString(R.string.store) + " category " + (i + 1), (ViewGroup) store.findViewById(rows[i]));
        }

        View screen = store.getWindow().getDecorView();
        // Measured and laid out at the window's current size so that draw renders a full frame.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/store.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Store screen written to " + png.getAbsolutePath());
    }
}

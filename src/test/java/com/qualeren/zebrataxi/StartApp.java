package com.qualeren.zebrataxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric against the backend stand-in, as a user starts it,
 * until it waits for the user. Prints each screen that opens (its title and the texts shown); with
 * -Drobolectric.graphicsMode=NATIVE (x86_64 only) it also writes a PNG of the last one to
 * target/start-screen.png. Not a test (surefire's default includes skip it); run:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartApp {

    /** Nothing new for this long: the app waits for the user. */
    private static final long QUIET_MS = 2000;
    private static final long CAP_MS = 60000;

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        Application app = host.app();
        System.out.println("Backend stand-in on port " + Host.backend().port());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        Dialog seen = null;
        long end = System.currentTimeMillis() + CAP_MS;
        while (true) {
            if (intent != null) {
                screen = host.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                show(screen.getTitle(), screen.getWindow().getDecorView());
            }
            if (isNew(ShadowDialog.getLatestDialog(), seen)) {
                seen = ShadowDialog.getLatestDialog();
                show("(dialog)", seen.getWindow().getDecorView());
            }
            Intent[] next = new Intent[1];
            Dialog shown = seen;
            if (!host.runUntil(() -> {
                next[0] = shadowOf(app).getNextStartedActivity();
                shadowOf(app).clearNextStartedActivities();
                return next[0] != null || isNew(ShadowDialog.getLatestDialog(), shown);
            }, Math.min(QUIET_MS, Math.max(0, end - System.currentTimeMillis())))) {
                break;
            }
            intent = next[0];
        }
        System.out.println("The app waits for the user.");
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                screenshot(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Last screen: " + png.getAbsolutePath());
        }
    }

    private static boolean isNew(Dialog dialog, Dialog seen) {
        return dialog != null && dialog != seen && dialog.isShowing();
    }

    /** Prints the title and the texts shown (list rows included). */
    private static void show(CharSequence title, View view) {
        if (title != null) {
            System.out.println("== " + title);
        }
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            show(null, ((ViewGroup) view).getChildAt(i));
        }
    }

    /** The activity's window, with a dialog that shows on top of it. */
    private static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        return bitmap;
    }
}

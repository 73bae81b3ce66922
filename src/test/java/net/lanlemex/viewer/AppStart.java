package net.lanlemex.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.lanlemex.viewer.stubs.StubServer;

/**
 * Starts the app as its user would, with Robolectric as the host and the stand-in server in place:
 * {@code mvn -q test -Dtest=AppStart [-DappType=Single] [-Dstart=SingleMagazineActivity] [-Dqualifiers=land] [-Dtap=Load]}.
 * The first start (explanation, consent) is taken as done. Each text of {@code tap} (comma separated) is clicked in
 * turn; an activity that the started activity or a click starts is started and shown in its place. The screen is written to
 * target/start.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        TestSupport.passFirstStart();
        // Set before the activity is built so that its start reads this build type; when unset it
        // is Magazines.
        BuildConfiguration.appType = BuildConfiguration.AppType.valueOf(System.getProperty("appType", "Magazines"));
        // Qualifiers such as land must be in place before the activity loads its resources.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        // start takes a simple class name from the activities package.
        Class<?> type = Class.forName("net.lanlemex.viewer.ui.activities." + System.getProperty("start", "ActivityMagazineList"));
        Activity activity = follow(Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get());
        // An unset tap splits into one empty text, which the isEmpty check skips.
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                // The text must match a shown view exactly; a text that is not shown ends the run
                // with a NullPointerException.
                TestSupport.find(activity.getWindow().getDecorView(), text.trim()).performClick();
                activity = follow(activity);
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(screen);
    }

    /** Lets the activity work; an activity that it starts, by itself or on a click, is started and returned in its place. */
    private static Activity follow(Activity activity) throws Exception {
        // Only one started activity is followed per step; an activity it starts in turn is left
        // unstarted.
        TestSupport.idleFor(3000);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            TestSupport.idleFor(3000);
        }
        return activity;
    }

    /**
     * Prints every shown, non-blank text, buttons included, depth first.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("shown: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

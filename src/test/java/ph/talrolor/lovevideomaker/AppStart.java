package ph.talrolor.lovevideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start under Robolectric (README: "Start the app"): registers the media-provider
 * stand-in, lets Robolectric create ExApplication, launches SplashScreen, lets its 3 s pass and
 * prints the screen it reached with its buttons. Not a test: surefire's default names skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Registered under the "media" authority so that MediaStore queries made during the start
        // have a provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName() + " (application " + splash.getApplication().getClass().getSimpleName() + ")");
        // Runs the main-looper tasks due within 3000 ms, which includes SplashScreen's delayed
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Null, and a NullPointerException on the next line, when SplashScreen started nothing
        // within the 3 s.
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Robolectric does not start the next screen by itself, so it is built from the same
        // intent.
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        System.out.println("After 3 s: " + type.getSimpleName());
        printButtons(screen.getWindow().getDecorView());
    }

    private static void printButtons(View view) {
        // isShown is true only when the button and all its ancestors are visible.
        if (view instanceof Button && view.isShown()) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

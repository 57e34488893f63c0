/*
 * Covers the start of the app and the home screen under Robolectric: the values ExApplication and
 * SplashScreen store, the splash timing, and the screens each home button opens. Next activities
 * are read from the shadows with TestSupport.next, not by running them. Storage permission is
 * granted or withheld on the application shadow before HomeScreen is built, which decides whether
 * New goes straight to the picker or through PermissionsActivity.
 */
package ph.talrolor.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import quanomex.ImagesSelectorActivity;

import ph.talrolor.lovevideomaker.permissions.PermissionsActivity;
import ph.talrolor.lovevideomaker.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndHomeTest {
    ExApplication app;

    @Before
    public void setUp() {
        this.app = TestSupport.setUp();
    }

    HomeScreen home(boolean storageGranted) {
        if (storageGranted) {
            // The grant has to happen before the activity is built so that HomeScreen's checks see
            // it.
            shadowOf(this.app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        }
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    @Test
    public void launchStoresScreenAndOpensHomeAfterThreeSeconds() {
        assertEquals(this.app, ExApplication.getInstance());
        assertEquals(AppUtils.getVideoSize(this.app), ExApplication.videoWidth);
        // A fresh application reports Mix as the saved theme.
        assertEquals("Mix", this.app.getSavedTheme());
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // SplashScreen stores the display width in AppUtils.screenWidth, and the layout code reads
        // it from there.
        assertEquals(splash.getResources().getDisplayMetrics().widthPixels, AppUtils.screenWidth);
        assertTrue(AppUtils.screenHeight > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // At 2.5 s nothing has started yet; at 3.1 s HomeScreen has, so the switch happens inside
        // that window.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.next(splash, HomeScreen.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newAndMyCreationsOpenTheirScreensWithPermission() {
        HomeScreen home = home(true);
        home.findViewById(R.id.btnNew).performClick();
        TestSupport.next(home, ImagesSelectorActivity.class);
        assertTrue(home.isFinishing());
        // A new HomeScreen is built because the first one finished when it opened the picker.
        home = home(true);
        home.findViewById(R.id.btnMycreation).performClick();
        TestSupport.next(home, MyVideoListActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedPermissionShowsToastAndOpensNothing() {
        HomeScreen home = home(false);
        home.findViewById(R.id.btnNew).performClick();
        PermissionsActivity ask = TestSupport.next(home, PermissionsActivity.class);
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // PermissionsActivity asks through the platform's permission request intent, and storage
        // is the first permission it asks for.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(ask).getNextStartedActivity().getAction());
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", asked[0]);
        // Denial is handed to the activity directly, in the way the platform would report it.
        ask.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.permissionMessage, ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
        assertFalse(home.isFinishing());
        // After a refusal, the home screen stays open and starts nothing.
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void shareRateMoreAndPrivacyStartTheirLinks() {
        HomeScreen home = home(true);
        home.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, and the real share intent is carried inside it as an
        // extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=ph.talrolor.lovevideomaker"));
        home.findViewById(R.id.btnRateus).performClick();
        // Rate opens the store page of this package.
        assertEquals("market://details?id=ph.talrolor.lovevideomaker", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.btnMore).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://developer"));
        home.findViewById(R.id.btnPrivacyPolicy).performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Privacy opens the policy page in a viewer.
        assertTrue(privacy.getDataString().endsWith("privacy-policy.html"));
    }

    @Test
    public void backOpensExitDialogWhoseNoReturnsHome() {
        HomeScreen home = home(true);
        home.onBackPressed();
        // Back on the home screen opens WelcomeActivity, which shows the exit dialog.
        WelcomeActivity welcome = TestSupport.next(home, WelcomeActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        // Pressing Back on the dialog leaves it showing.
        assertTrue("the exit dialog cannot be cancelled", dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // No starts HomeScreen again and closes WelcomeActivity.
        TestSupport.next(welcome, HomeScreen.class);
        assertTrue(welcome.isFinishing());
    }
}

/*
 * Takes the list of missing permissions from its intent and asks for them with request code 1.
 * When the system says at least one of them needs an explanation and a rationale was given, a
 * dialog that cannot be dismissed shows that rationale first. The answer goes to the static
 * callback that Permissions.check stores before it launches this screen. Each path copies the
 * callback, clears the field and finishes the screen before it calls onGranted or onDenied.
 */
package ph.talrolor.lovevideomaker.permissions;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * A see-through screen that asks for the permissions Permissions.check found missing and hands
 * the answer to its callback.
 */
public class PermissionsActivity extends AppCompatActivity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";
    static final String EXTRA_INFO_TITLE = "info_title";
    /**
     * One static slot: a second Permissions.check before this screen answers replaces the
     * callback, and only the newer caller hears the result.
     */
    static PermissionCallback callback;
    ArrayList<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        final String[] asked = this.permissions.toArray(new String[0]);
        boolean explain = false;
        for (String permission : asked) {
            // OR over all permissions: if one of them needs an explanation, the dialog is shown
            // before asking for all of them.
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        // With no rationale the request goes out at once, even when an explanation is due.
        if (explain && rationale != null) {
            new AlertDialog.Builder(this)
                    .setTitle(getIntent().getStringExtra(EXTRA_INFO_TITLE))
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PermissionsActivity.this, asked, 1);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reports every permission that was asked for as refused,
                            // without asking the system.
                            deny(PermissionsActivity.this.permissions);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, asked, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArrayList<String> denied = new ArrayList<>();
        // Collects each permission whose result is not PERMISSION_GRANTED; a single refusal sends
        // the whole request down the denied path.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            // The field is cleared before the callback runs, so each request is answered once and
            // the callback may start a new check that stores a fresh one.
            PermissionCallback granted = callback;
            callback = null;
            finish();
            if (granted != null) {
                granted.onGranted();
            }
        } else {
            deny(denied);
        }
    }

    /**
     * Tells the caller which permissions were refused.
     */
    void deny(ArrayList<String> denied) {
        PermissionCallback refused = callback;
        callback = null;
        finish();
        if (refused != null) {
            // The application context is passed because this activity has already been told to
            // finish.
            refused.onDenied(getApplicationContext(), denied);
        }
    }
}

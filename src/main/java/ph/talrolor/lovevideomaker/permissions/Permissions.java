package ph.talrolor.lovevideomaker.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Checks runtime permissions and asks for the missing ones through PermissionsActivity.
 */
public class Permissions {

    /**
     * Calls onGranted at once when all are held; otherwise PermissionsActivity asks for them,
     * first explaining why with the rationale when the system says an explanation is due.
     */
    public static void check(Context context, String[] permissions, String rationale, PermissionRequestBuilder options, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // All held: the callback runs at once on this thread and no screen opens.
            callback.onGranted();
            return;
        }
        // Static, so only one request can wait at a time; a second check before the answer
        // replaces this callback.
        PermissionsActivity.callback = callback;
        // A null options falls back to the "Info" title.
        Intent intent = new Intent(context, PermissionsActivity.class)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing)
                .putExtra(PermissionsActivity.EXTRA_RATIONALE, rationale)
                .putExtra(PermissionsActivity.EXTRA_INFO_TITLE, options == null ? "Info" : options.infoTitle);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Titles of the dialog that explains the request (info) and of a refusal warning.
     */
    public static class PermissionRequestBuilder {
        String infoTitle = "Info";
        String warningTitle = "Warning";

        public PermissionRequestBuilder setInfoTitle(String infoTitle) {
            this.infoTitle = infoTitle;
            return this;
        }

        public PermissionRequestBuilder setWarningTitle(String warningTitle) {
            this.warningTitle = warningTitle;
            return this;
        }
    }
}

package ph.talrolor.lovevideomaker.permissions;

import android.content.Context;

import java.util.ArrayList;

/**
 * The answer of Permissions.check: onGranted when every permission is held, else onDenied with
 * the refused ones.
 */
public abstract class PermissionCallback {
    public abstract void onGranted();

    /**
     * Empty by default, so a caller that overrides only onGranted ignores a refusal.
     */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}

/*
 * Returns PackageManager's grant result for one permission of this app, via
 * ContextCompat.checkSelfPermission.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionCheck {
    // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

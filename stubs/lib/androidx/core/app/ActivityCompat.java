/*
 * Stand-in for androidx.core's ActivityCompat, whose AAR's dependencies are not served here:
 * only requestPermissions, handed on to the framework where it has runtime permissions.
 */
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}

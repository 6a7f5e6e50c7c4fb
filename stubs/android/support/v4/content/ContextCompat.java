// Stand-in for support-v4's ContextCompat (the support library is not on Maven Central): the platform's permission check.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

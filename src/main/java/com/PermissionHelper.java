package com;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether a runtime permission is granted, as PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED.
 */
public class PermissionHelper {

    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

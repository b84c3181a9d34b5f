/*
 * Reports whether any broadcast receiver on the device resolves the given intent. It queries the
 * PackageManager with no flags, and a null or empty result gives false.
 */
package com.onesignal.a.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class uo {
    public static boolean uo(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);

        return (receivers != null && receivers.size() > 0);
    }
}

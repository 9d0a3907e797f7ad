/*
 * Holds the activity given to init in a static field until onDestroy receives that same activity,
 * so an older activity's destroy cannot clear a newer one's; also reports whether external storage
 * is mounted.
 */
package com.uc108.mobile.library.mcagent;

import android.app.Activity;
import android.os.Environment;

public class DeviceUtils {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if(sActivity == activity) {
            sActivity = null;
        }
    }

    /** 外部存储是否可用
     */
    public static boolean isSdCardSupported() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

/*
 * Static helper that keeps the current Activity and its launch extras, sets them in init and
 * clears them in onDestroy, so every method that reads sActivity needs init to have run first. The
 * directory getters build paths under external storage when DeviceUtils reports an SD card, and
 * under the app's internal files folder otherwise, creating the last folder with a single-level
 * mkdir. The launch extras are copied into a LaunchParamInfo. The channel getters forward to the
 * channel SDK, which init sets up with the GameDebugMode flag read from the manifest meta-data.
 */
package com.uc108.mobile.library.mcagent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.uc108.mobile.channelsdk.CtChannelInfoSDK;
import com.uc108.mobile.library.mcagent.struct.LaunchParamInfo;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

public class BusinessUtils {
    private static final String ENGINE_VERSION_STRING = "1.3.20161223";
    private static final String ENGINE_VERSION_CODE = "10";

    private static final String UPDATE_DIR = "/Update/";
    private static final String CLOAKROOM_FOLDERNAME = "/.Cloakroom/";

    /**
     * Shared by all helpers below. It is set only by init and cleared by onDestroy, so calls made
     * before init or after onDestroy see null.
     */
    private static Activity		sActivity;
    /**
     * Extras of the launching intent, captured once in init. This is null when the intent carried
     * none, and getLaunchParamInfo then returns defaults.
     */
    private static Bundle		sBundle;

    /**
     * mkdir creates only one level, so on external storage the parent ".<package>" folder is made
     * before its "temp" child. The mkdir results are not checked.
     */
    private static void makeTempDir() {
        String pkName = sActivity.getPackageName();
        String savePath = Environment.getExternalStorageDirectory().getPath() + "/." + pkName;
        if(DeviceUtils.isSdCardSupported()) {
            File rootFolder = new File(savePath);
            if(!rootFolder.exists()){
                rootFolder.mkdir();
            }

            savePath += "/temp";
            File file = new File(savePath);
            if(!file.exists()) {
                file.mkdir();
            }
        } else {
            savePath = sActivity.getFilesDir().getAbsolutePath() + "/temp";
            File file = new File(savePath);
            if(!file.exists()){
                file.mkdir();
            }
        }
    }

    /**
     * sActivity must be assigned first, because makeTempDir and isGameDebugMode both read it.
     */
    public static void init(Activity activity) {
        sActivity = activity;
        makeTempDir();
        sBundle = sActivity.getIntent().getExtras();
        logBundle(sBundle);
        CtChannelInfoSDK.getInstance().init(activity, isGameDebugMode());
    }

    /**
     * Clears state only for the same activity, so an onDestroy from an older activity does not
     * wipe the state of a newer one.
     */
    public static void onDestroy(Activity activity) {
        if(sActivity == activity) {
            sActivity = null;
            sBundle	  = null;
        }
    }

    public static String getEngineVersion() {
        return ENGINE_VERSION_STRING;
    }

    /** 公用目录
     */
    public static String getCommonDirectory() {
        String savePath;

        // The returned path keeps a trailing slash, so callers can append a file name directly.
        if(DeviceUtils.isSdCardSupported()) {
            savePath = Environment.getExternalStorageDirectory().getPath() + "/tcy/";
            File file = new File(savePath);
            if(!file.exists())
            {
                file.mkdir();
            }
        } else {
            savePath = sActivity.getFilesDir().getAbsolutePath() + "/tcy/";
            File file = new File(savePath);
            if(!file.exists()) {
                file.mkdir();
            }
        }

        return savePath;
    }

    /** 缓存文件目录
     */
    public static String getTempDirectory() {
        String savePath;
        // makeTempDir runs first, so the SD-card branch can return the path without its own
        // existence check.
        makeTempDir();
        if(DeviceUtils.isSdCardSupported()) {
            String pkName = sActivity.getPackageName();
            savePath = Environment.getExternalStorageDirectory().getPath() + "/." + pkName + "/temp/";
        } else {
            savePath = sActivity.getFilesDir().getAbsolutePath() + "/temp/";
            File file = new File(savePath);
            if(!file.exists()) {
                file.mkdir();
            }
        }

        return savePath;
    }

    /** 自动更新父目录
     */
    public static String getUpdateDirectory() {
        // Always uses internal storage, whether or not an SD card is present.
        String savePath = sActivity.getFilesDir().getAbsolutePath() + UPDATE_DIR;

        File file = new File(savePath);
        if(!file.exists()) {
            file.mkdir();
        }

        return savePath;
    }

    /** 衣帽间目录
     */
    public static String getCloakroomDirectory() {
        String savePath = sActivity.getFilesDir().getAbsolutePath() + CLOAKROOM_FOLDERNAME;

        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdir();
        }

        return savePath;
    }

    /** 自动更新父目录
     */
    public static String getUpdateDirectory(Context context) {
        // Uses the given context instead of sActivity, so it works without init having run.
        String savePath = context.getFilesDir().getAbsolutePath() + UPDATE_DIR;

        File file = new File(savePath);
        if(!file.exists()) {
            file.mkdir();
        }

        return savePath;
    }

    public static String getRecommendInfoPath() {
        // The subfolder is named by the native app code. For example, code "123" gives
        // "<filesDir>/123/".
        String savePath = sActivity.getFilesDir().getAbsolutePath() + "/" + nativeGetAppCode() + "/";

        File file = new File(savePath);
        if(!file.exists()) {
            file.mkdir();
        }
        return savePath;
    }

    public static void notifyPlatformToUpdateGame(String packageName) {
        // Does nothing before init or after onDestroy, when sActivity is null.
        if(sActivity != null) {
            Intent intent = new Intent(
                    "com.uc108.mobile.action.gameUpdate");
            intent.putExtra("gamePackageName", packageName);
            sActivity.sendOrderedBroadcast(intent, null);
        }
    }

    /** 判断并设置游戏是否测试模式
     */
    public static boolean isGameDebugMode() {
        ApplicationInfo ai;
        boolean bIsGameDebugMode = false;

        try {
            ai = sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Falls back to false when the key is absent. When the package lookup throws, the
            // initial false is returned.
            bIsGameDebugMode = ai.metaData.getBoolean("GameDebugMode", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return	bIsGameDebugMode;
    }

    public static Object getLaunchParamInfo(){
        LaunchParamInfo launchParam = new LaunchParamInfo();

        // Without extras every field keeps its default. Inside the bundle, missing int keys give 0
        // and missing string keys give null.
        if (sBundle != null) {
            launchParam.type = sBundle.getInt("type", 0);
            launchParam.subtype = sBundle.getInt("subtype", 0);
            launchParam.source = sBundle.getInt("source", 0);
            launchParam.destination = sBundle.getInt("destination", 0);
            launchParam.content = sBundle.getString("content");
            launchParam.extra = sBundle.getString("extra");
        }

        return launchParam;
    }

    public static void gotoTcyApp(final String packageName) {
        // Runs on the UI thread. It starts the other package with this app's package name in the
        // "package" extra, then ends this process. If that package has no launch intent, nothing
        // happens.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = sActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    String pkg = sActivity.getPackageName();
                    intent.putExtra("package", pkg);
                    sActivity.startActivity(intent);
                    Cocos2dxHelper.terminateProcess();
                }
            }
        });
    }

    //--------------------------------------------
    //--------tcy channel information
    public static String getTcyChannel() {
        return CtChannelInfoSDK.getInstance().getTcyChannel();
    }

    public static String getTcyPromoter() {
        return CtChannelInfoSDK.getInstance().getTcyPromoter();
    }

    public static String getTcyUmengChannel() {
        return CtChannelInfoSDK.getInstance().getTcyUmengChannel();
    }

    public static String getTcyPayChannel() {
        return CtChannelInfoSDK.getInstance().getTcyPayChannel();
    }

    public static void logBundle(Bundle bundle) {
        if (bundle == null) {
            Log.d("BusinessUtils", "Bundle(null)");
            return;
        }

        String out = "Bundle{";

        // Each value is formatted by string concatenation, so a null value prints as "null".
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            out += " " + key + " => " + value + ";";
        }

        out += " }Bundle";

        Log.d("BusinessUtils", out);
    }

    //--------------native methods
    public static native String nativeGetAppCode();

    public static native String nativeGetAppVersion();

    public static native String nativeGetUmengAppKey();

    public static native String nativeGetUmengChannelID();

    public static native String nativeGetRecommenderId();

    public static native boolean nativeIsUmengGame();

    public static native boolean nativeIsModeAlone();

    public static native boolean nativeIsSupportTcyFriendSDK();

    public static native boolean nativeIsSupportTcyLogSDK();

    public static native boolean nativeIsTcyLogSDKSupportGPS();
}

/*
 * Robolectric tests of BusinessUtils, run after an AppActivity is created from intent extras. They
 * cover launch parameters reaching the native side through onObjectMapping, storage folders under
 * external storage or internal files, the update broadcast and the hand-off to the platform app,
 * and channel and settings values. Each test builds the activity with AppActivityTest.game, which
 * puts name/value pairs into the start intent, and reads native output with AppActivityTest.log.
 */
package com.uc108.mobile.library.mcagent;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.uc108.mobile.library.mcagent.struct.LaunchParamInfo;
import com.uc108.mobile.runtime.AppActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import static com.uc108.mobile.runtime.AppActivityTest.game;
import static com.uc108.mobile.runtime.AppActivityTest.log;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusinessUtilsTest {

    @Test
    public void launchParamsReachNative() {
        // LaunchMode 2 starts at once, so create alone fills the launch params; extra is not given
        // and stays null.
        game("LaunchMode", 2, "type", 3, "subtype", 4, "source", 5, "destination", 6, "content", "room").create();
        LaunchParamInfo info = (LaunchParamInfo) BusinessUtils.getLaunchParamInfo();
        assertEquals("3 4 5 6 room null", info.type + " " + info.subtype + " " + info.source + " "
                + info.destination + " " + info.content + " " + info.extra);

        // Each field is handed to the native side and logged under GameNative; the null extra adds
        // no line, since the expected tail ends at content.
        AppActivity.onObjectMapping(info, 0L);
        assertTrue(log("GameNative").endsWith("mapped type Integer=3\nmapped subtype Integer=4\n"
                + "mapped source Integer=5\nmapped destination Integer=6\nmapped content String=room"));

        // A second start with no extras, once the main looper has run its posted work, gives all
        // defaults, so nothing carries over from the first start.
        game().create().start().resume();
        ShadowLooper.idleMainLooper();
        info = (LaunchParamInfo) BusinessUtils.getLaunchParamInfo();
        assertEquals("0 0 0 0 null null", info.type + " " + info.subtype + " " + info.source + " "
                + info.destination + " " + info.content + " " + info.extra);
    }

    @Test
    public void foldersAreCreated() {
        AppActivity activity = game("LaunchMode", 2).create().get();
        String files = activity.getFilesDir().getAbsolutePath();
        String external = Environment.getExternalStorageDirectory().getPath();

        // With storage mounted, the common and temp folders go under external storage, the temp
        // one inside a hidden folder named after the package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertFolder(external + "/tcy/", BusinessUtils.getCommonDirectory());
        assertFolder(external + "/." + activity.getPackageName() + "/temp/", BusinessUtils.getTempDirectory());

        // Once storage reads as removed, every folder falls back to the app's files directory, and
        // both getUpdateDirectory forms give the same path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFolder(files + "/tcy/", BusinessUtils.getCommonDirectory());
        assertFolder(files + "/temp/", BusinessUtils.getTempDirectory());
        assertFolder(files + "/Update/", BusinessUtils.getUpdateDirectory());
        assertFolder(files + "/Update/", BusinessUtils.getUpdateDirectory(activity));
        assertFolder(files + "/.Cloakroom/", BusinessUtils.getCloakroomDirectory());
        assertFolder(files + "/tcygame/", BusinessUtils.getRecommendInfoPath());
    }

    /**
     * Checks the exact path, trailing slash included, and that a directory now exists there.
     */
    private static void assertFolder(String expected, String path) {
        assertEquals(expected, path);
        assertTrue(path, new File(path).isDirectory());
    }

    @Test
    public void platformHandOffs() {
        AppActivity activity = game("LaunchMode", 2).create().get();
        // The update request goes out as a broadcast carrying the game package as the
        // gamePackageName extra.
        BusinessUtils.notifyPlatformToUpdateGame("com.uc108.mobile.game");
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.uc108.mobile.action.gameUpdate", update.getAction());
        assertEquals("com.uc108.mobile.game", update.getStringExtra("gamePackageName"));

        // For a package that is not installed, nothing is started and the process is not killed.
        BusinessUtils.gotoTcyApp("com.uc108.mobile.absent");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Installs a fake platform package with a MAIN/LAUNCHER activity so that a launch intent
        // for it resolves.
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.uc108.mobile.tcy";
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).installPackage(platform);
        ComponentName main = new ComponentName(platform.packageName, platform.packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        // Now the platform's launcher activity is started with this app's package as the "package"
        // extra, and the current process is killed.
        BusinessUtils.gotoTcyApp(platform.packageName);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertEquals(activity.getPackageName(), started.getStringExtra("package"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void channelAndSettings() throws Exception {
        AppActivity activity = game("LaunchMode", 2).create().get();
        assertEquals("100001", BusinessUtils.getTcyChannel());
        assertEquals("200002", BusinessUtils.getTcyPromoter());
        assertEquals("tcy_official", BusinessUtils.getTcyUmengChannel());
        assertEquals("300003", BusinessUtils.getTcyPayChannel());

        // The GameDebugMode key is present in meta-data, yet debug mode reads false.
        assertFalse(BusinessUtils.isGameDebugMode());
        assertTrue(activity.getMetaData().containsKey("GameDebugMode"));
        assertEquals("1.3.20161223", BusinessUtils.getEngineVersion());
        // LaunchMode 2 from the intent is kept by the activity.
        assertEquals(2, activity.getLaunchMode());
        assertEquals(Build.VERSION.SDK_INT, AppActivity.getAndroidVersionSDKInt());
    }
}

/*
 * Robolectric tests that start AppActivity from crafted intents and check what reaches the screen,
 * the native side, the plug-in and analytics stubs, and the start-up log. game builds a controller
 * from name/value extras, and log joins the messages logcat got for a tag; BusinessUtilsTest uses
 * both. The @After hook clears the system properties that the debug and landscape tests set, so
 * they do not leak into later tests.
 */
package com.uc108.mobile.runtime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.uc108.mobile.library.mcagent.BusinessUtils;
import com.uc108.mobile.library.mcagent.MCAgent;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/** The activity built from an Intent with these extras (int or String), as Android builds it. */
	public static ActivityController<AppActivity> game(Object... extras) {
		// Extras come in name/value pairs: an Integer value goes in as int and any other value is
		// cast to String. An odd count throws ArrayIndexOutOfBoundsException, and a value of
		// another type throws ClassCastException.
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return Robolectric.buildActivity(AppActivity.class, intent);
	}

	/** What the game's native side logged and what a stand-in logged, one entry a line. */
	public static String log(String tag) {
		// Only the messages are kept, without level or tag; a tag with no entries gives "", as the
		// first test relies on.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
	}

	private static ViewGroup content(AppActivity activity) {
		return activity.findViewById(android.R.id.content);
	}

	@After
	public void clearProperties() {
		// Clearing these after each test restores the portrait, non-debug default for the next
		// one.
		System.clearProperty("game.debug");
		System.clearProperty("game.landscape");
	}

	@Test
	public void launcherStartShowsBrandingAndStartsEngineOnResume() {
		ActivityController<AppActivity> game = game().create();
		AppActivity activity = game.get();
		// Without LaunchMode, only the branding image sits in the content after create, and the
		// native side has logged nothing yet.
		assertTrue(content(activity).getChildAt(0) instanceof ImageView);
		assertEquals("", log("GameNative"));

		// Resuming and idling the looper ends branding: the GL view replaces the image, and the
		// launch params show LaunchMode defaulted to 1 with an empty path.
		game.start().resume();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, content(activity).getChildCount());
		assertTrue(content(activity).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals("launch params {\"LaunchMode\":1,\"LaunchPath\":\"\"}\nscript running", log("GameNative"));
		assertEquals(1, Cocos2dxHelper.sLaunchMode);
		// Without game.landscape, the activity asks for sensor portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(log("PluginWrapper").contains("init"));
		assertTrue(log("MobclickAgent").contains("updateOnlineConfig"));
		String startUp = log("StartUpHelper");
		// The start-up log reaches logcat under StartUpHelper once cocos runs; (?s) lets .* cross
		// lines between the onCreate record with LaunchMode=1 and the final cocos running line.
		assertTrue(startUp, startUp.matches("(?s)start-up log:\n.* AppActivity: Activity.onCreate\\(\\) LaunchMode=1\n.*cocos running\n"));
	}

	@Test
	public void platformStartRunsAtOnceWithoutBranding() {
		// LaunchMode 2 skips branding, so right after create the GL view is the only child; the
		// path reaches native JSON-escaped with \/.
		AppActivity activity = game("LaunchMode", 2, "LaunchPath", "/sdcard/tcy/game").create().get();
		assertEquals(1, content(activity).getChildCount());
		assertTrue(content(activity).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals("launch params {\"LaunchMode\":2,\"LaunchPath\":\"\\/sdcard\\/tcy\\/game\"}\nscript running", log("GameNative"));
		assertEquals(2, Cocos2dxHelper.sLaunchMode);
		assertEquals(2, activity.getLaunchMode());
	}

	@Test
	public void gameLibraryFromGivenPath() throws Exception {
		// Copies the default game library into the update folder; /proc/self/maps then shows that
		// the copy is mapped into this process.
		Path given = new File(System.getProperty("java.library.path"), "libcocos2dcpp.so").toPath();
		Path library = Files.createTempFile(Path.of(BusinessUtils.getUpdateDirectory(RuntimeEnvironment.getApplication())), "game", ".so");
		Files.copy(given, library, StandardCopyOption.REPLACE_EXISTING);
		game("DynamicLibraryPath", library.toString()).create().start().resume();
		shadowOf(getMainLooper()).idle();
		assertTrue(Files.readString(Path.of("/proc/self/maps")).contains(library.toString()));
		assertTrue(log("GameNative").endsWith("script running"));

		// A path to a file that does not exist finishes the activity during create.
		AppActivity missing = game("DynamicLibraryPath", library + ".missing").create().get();
		assertTrue(missing.isFinishing());

		// outside the update folder, or no library at all: the default library runs the game
		Path outside = Files.copy(given, Files.createTempFile("game", ".so"), StandardCopyOption.REPLACE_EXISTING);
		// A library outside the update folder is not loaded, and a file that is not a library
		// falls back as well. The log tail shows the outside run ending with script running, and
		// the last run starting again with an empty path.
		game("LaunchMode", 2, "DynamicLibraryPath", outside.toString()).create();
		assertFalse(Files.readString(Path.of("/proc/self/maps")).contains(outside.toString()));
		Path notLibrary = Files.writeString(Path.of(library + ".txt"), "not a library");
		game("LaunchMode", 2, "DynamicLibraryPath", notLibrary.toString()).create();
		assertTrue(log("GameNative").endsWith("script running\nlaunch params {\"LaunchMode\":2,\"LaunchPath\":\"\"}\nscript running"));
	}

	@Test
	public void debugOffWifiAsksForWifi() throws Exception {
		System.setProperty("game.debug", "true");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {127, 1, 2, 3}));
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

		game("LaunchMode", 2).create();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(dialog).getTitle().toString());
		assertEquals("127.1.2.3", AppActivity.getLocalIpAddress());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// The reset means getLatestAlertDialog sees only the next start; with Wi-Fi active, no
		// dialog appears.
		ShadowAlertDialog.reset();
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		game("LaunchMode", 2).create();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void landscapeGame() {
		System.setProperty("game.landscape", "true");
		AppActivity activity = game("LaunchMode", 2).create().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void lifecycleReachesPluginsAnalyticsAndNative() {
		// Across the full lifecycle, the plug-in wrapper gets setGLSurfaceView before init,
		// analytics gets no destroy call, and native releases the app delegate on destroy.
		ActivityController<AppActivity> game = game("LaunchMode", 2).create().start().resume();
		game.pause().stop().destroy();
		assertEquals("setGLSurfaceView\ninit\nonResume\nonPause\nonDestroy", log("PluginWrapper"));
		assertEquals("updateOnlineConfig\nonResume\nonPause", log("MobclickAgent"));
		assertTrue(log("GameNative").endsWith("script running\napp delegate released"));
		// After destroy, the update broadcast is no longer sent.
		BusinessUtils.notifyPlatformToUpdateGame("com.uc108.mobile.game");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

		// endCocos ends the plug-in wrapper after its onDestroy.
		MCAgent.endCocos();
		assertTrue(log("PluginWrapper").endsWith("onDestroy\nend"));
	}
}

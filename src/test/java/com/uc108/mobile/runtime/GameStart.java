package com.uc108.mobile.runtime;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the game as Android starts it, from an Intent made of -D properties, and prints the log.
 * Run by name: mvn -B test -Dtest=GameStart [-DLaunchMode=2 -DLaunchPath=...]
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() {
		// Sends Robolectric log lines to stdout, so a run by name prints them.
		ShadowLog.stream = System.out;
		Intent intent = new Intent();
		// These extras are parsed as int; a property that is not a number throws
		// NumberFormatException.
		for (String name : new String[] {AppActivity.LAUNCH_MODE_STRING, "type", "subtype", "source", "destination"}) {
			if (System.getProperty(name) != null) {
				intent.putExtra(name, Integer.parseInt(System.getProperty(name)));
			}
		}
		// Only properties that are set become extras, so an unset one leaves the extra out of the
		// Intent.
		for (String name : new String[] {AppActivity.LAUNCH_PATH_STRING, AppActivity.DYNAMIC_LIBRARY_PATH_STRING, "content", "extra"}) {
			if (System.getProperty(name) != null) {
				intent.putExtra(name, System.getProperty(name));
			}
		}
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, intent);
		game.create().start().resume();
		shadowOf(getMainLooper()).idle();
		game.pause().stop().destroy();
	}
}

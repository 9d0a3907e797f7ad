/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): it loads the game's
 * native library and shows an empty GL view. Only the members that AppActivity calls or overrides.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

public class Cocos2dxActivity extends Activity {

	/** Returns true, doing nothing, while the start is delayed. */
	protected boolean initCocosEngine(boolean delay) {
		if (delay) {
			return true;
		}
		onLoadNativeLibraries();
		// beneath what the window shows already, so that a branding stays on top
		((ViewGroup) findViewById(android.R.id.content)).addView(onCreateView(), 0);
		return false;
	}

	protected void onLoadNativeLibraries() {
		try {
			String lib = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
					.metaData.getString("android.app.lib_name");
			System.loadLibrary(lib);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** No GL thread here: runs on the UI thread. */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryRuntime();
	}

	public void destoryRuntime() {
	}
}

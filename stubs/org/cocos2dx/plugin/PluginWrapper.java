/* Stand-in for the Cocos2d-x plug-in wrapper: keeps what it is given and logs each call. */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class PluginWrapper {
	private static final String TAG = "PluginWrapper";
	private static Activity sActivity;
	private static GLSurfaceView sGLSurfaceView;

	public static void init(Activity activity) {
		sActivity = activity;
		Log.d(TAG, "init");
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		sGLSurfaceView = view;
		Log.d(TAG, "setGLSurfaceView");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
	}

	public static void end() {
		sActivity = null;
		sGLSurfaceView = null;
		Log.d(TAG, "end");
	}
}

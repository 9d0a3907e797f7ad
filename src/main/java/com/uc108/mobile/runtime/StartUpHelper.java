/*
 * Singleton helper for an activity's start-up. After init, showBranding lays a full-screen black
 * image over the content, and onBradingCompletion removes it and calls the listener back. libCheck
 * ends the activity when the intent names a library file that does not exist; otherwise it calls
 * onReady. The static log also keeps a timed start-up record in memory, which logUpload writes to
 * logcat and then empties.
 */
package com.uc108.mobile.runtime;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/** Drives the start from the launcher: branding, library check and the start-up log. */
public class StartUpHelper {

	public interface IBranding {
		void onCompletion();
	}

	public interface ICocosLib {
		void onReady();
	}

	private final static String TAG = "StartUpHelper";

	private static StartUpHelper sInstance = null;

	// Start-up log: each line with the milliseconds since the first record
	private static final StringBuilder sStartUpLog = new StringBuilder();

	private static long sFirstRecord = 0;

	private Activity mActivity = null;

	private ImageView mBranding = null;

	private IBranding mBrandingListener = null;

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
		long now = System.currentTimeMillis();
		// An empty buffer marks the first record, so times restart from 0 after each logUpload;
		// records at 1000 and 1250 ms give "0 ms" and "250 ms".
		if (sStartUpLog.length() == 0) {
			sFirstRecord = now;
		}
		sStartUpLog.append(now - sFirstRecord).append(" ms ").append(tag).append(": ").append(msg).append('\n');
	}

	/**
	 * Only 1 and 2 are known modes, so 3 gives " LaunchMode=3 (unknown)".
	 */
	public static String launchCheck(int launch) {
		return " LaunchMode=" + launch + ((launch == 1 || launch == 2) ? "" : " (unknown)");
	}

	public static void logUpload() {
		Log.i(TAG, "start-up log:\n" + sStartUpLog);
		sStartUpLog.setLength(0);
	}

	public static StartUpHelper getInstance() {
		if (sInstance == null) {
			sInstance = new StartUpHelper();
		}
		return sInstance;
	}

	public static void removeInstance() {
		sInstance = null;
	}

	public void init(Activity activity) {
		mActivity = activity;
	}

	public void showBranding(IBranding branding) {
		mBrandingListener = branding;
		mBranding = new ImageView(mActivity);
		mBranding.setBackgroundColor(Color.BLACK);
		mBranding.setImageResource(R.drawable.branding);
		mActivity.addContentView(mBranding, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * A missing extra (null path) is not checked and goes straight to onReady.
	 */
	public void libCheck(int launch, ICocosLib lib) {
		String path = mActivity.getIntent().getStringExtra(AppActivity.DYNAMIC_LIBRARY_PATH_STRING);
		if (path != null && !new File(path).exists()) {
			log(TAG, "libCheck(" + launch + "): no game library at " + path);
			mActivity.finish();
			return;
		}
		lib.onReady();
	}

	public void onBradingCompletion() {
		((ViewGroup) mBranding.getParent()).removeView(mBranding);
		mBranding = null;
		mBrandingListener.onCompletion();
	}
}

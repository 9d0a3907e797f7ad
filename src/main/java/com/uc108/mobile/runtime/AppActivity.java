/*
 * Cocos2d-x activity that starts either directly, when the intent's launch mode is 2, or through
 * StartUpHelper branding. In the branded path, engine setup found ready while the activity is in
 * the background is deferred until the next onResume. Once the superclass engine init returns
 * false, it starts plugins, business utils and analytics, hands launch mode and path to native
 * code as JSON, and takes orientation from native. In native debug builds it also checks for Wi-Fi
 * or Ethernet and records the Wi-Fi IP. Native libraries can come from an intent path, but only
 * one inside the update folder, and a reflection bridge passes object fields to native code.
 */
package com.uc108.mobile.runtime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.uc108.mobile.library.mcagent.BusinessUtils;
import com.uc108.mobile.library.mcagent.MCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {

	/**
	 * Set by onResume and onPause, and read when deciding whether engine setup must wait.
	 */
	enum RunningMode {
		Background, Forceground
	}

	/*LaunchParamInfo flow info.*/
	public final static String LAUNCH_MODE_STRING = "LaunchMode";

	public final static String LAUNCH_PATH_STRING = "LaunchPath";

	public final static String DYNAMIC_LIBRARY_PATH_STRING = "DynamicLibraryPath";

	private final static String TAG = "AppActivity";

	/**
	 * Starts as Background until the first onResume.
	 */
	private RunningMode mRunningMode = RunningMode.Background;

	// Engine initialisation deferred until the activity is in the foreground
	private Runnable mCocsLib = null;

	/**
	 * Copied from the intent's "LaunchMode" extra, default 1, and read by initLaunchEnv.
	 */
	private int mLaunchMode = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int launch = getLaunchMode();
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mLaunchMode = launch;

		// Mode 2 starts the engine at once (delay false) and runs the script with no branding.
		if (launch == 2) {
			initCocosEngine(false);
			launchScript();
		} else {
			StartUpHelper.log(TAG, "Activity.onCreate()" + StartUpHelper.launchCheck(launch));

			final Runnable uploadLog = new Runnable() {
				@Override
				public void run() {
					StartUpHelper.logUpload();
				}
			};

			// For any other mode, branding runs alongside the library check. When branding
			// completes, it runs the script, queues the log upload on the GL thread and drops the
			// helper singleton.
			StartUpHelper helper = StartUpHelper.getInstance();
			helper.init(this);
			helper.showBranding(new StartUpHelper.IBranding() {
				@Override
				public void onCompletion() {
					launchScript();
					StartUpHelper.log(TAG, "cocos running");

					runOnGLThread(uploadLog);
					StartUpHelper.removeInstance();
				}
			});

			helper.libCheck(launch, new StartUpHelper.ICocosLib() {
				@Override
				public void onReady() {
					// initCocosEngine returns its argument, so delay is true exactly when the
					// activity is in the background. The work is then stored for readyCocos to run
					// on the next onResume, and the logged time includes the wait. For example,
					// ready at 1000 ms and resumed at 3500 ms logs 2500 ms.
					long time = new Date().getTime();
					boolean delay = initCocosEngine(mRunningMode == RunningMode.Background);
					if (delay) {
						final long oldtime = time;
						mCocsLib = new Runnable() {
							@Override
							public void run() {
								// Runs after onResume has set Forceground, so the argument is
								// normally false. A true result means the activity was paused
								// again before the posted runnable ran.
								if (initCocosEngine(mRunningMode == RunningMode.Background)) {
									Log.e(TAG, "initCocosEngine().bad");
								}

								long time = new Date().getTime() - oldtime;
								StartUpHelper.log(TAG, "initCocosEngine().consume " + time + " ms");
								helper.onBradingCompletion();
								// Cleared so that later onResume calls do not run engine setup
								// again.
								mCocsLib = null;
							}
						};
					} else {
						time = new Date().getTime() - time;
						StartUpHelper.log(TAG, "initCocosEngine().consume " + time + " ms");
						helper.onBradingCompletion();
					}

				}
			});
		}
	}

	private void readyCocos() {
		if (mCocsLib != null) {
			// Posting with no delay runs the stored setup on the main looper after onResume has
			// returned, not inside it.
			new Handler().postDelayed(mCocsLib, 0L);
		}
	}

	private static native boolean nativeIsLandScape();

	private void onRequestedOrientation() {
		boolean landScape = nativeIsLandScape();
		Log.v(TAG, "nativeIsLandScape() => " + landScape);
		if (landScape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	@Override
	protected boolean initCocosEngine(boolean delay) {
		Log.d(TAG, mRunningMode.toString());
		// The plugin, agent and analytics setup runs only when the superclass returns false. The
		// method returns the delay argument unchanged, which callers treat as "deferred".
		if (!super.initCocosEngine(delay)) {
			PluginWrapper.init(this);
			MCAgent.init(this);
			MobclickAgent.updateOnlineConfig(this);

			initLaunchEnv();
			onRequestedOrientation();

			// Debug builds only. If neither Wi-Fi nor Ethernet is active, OK opens Wi-Fi settings
			// and exits the process, while Cancel closes the dialog and continues.
			if (nativeIsDebug()) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				if (!isNetworkConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Warning");
					builder.setMessage("Please open WIFI for debuging...");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
							finish();
							System.exit(0);
						}
					});
					builder.setNegativeButton("Cancel", null);
					builder.setCancelable(true);
					builder.show();
				}

				hostIPAdress = getHostIpAddress();
			}
		}

		return delay;
	}

	protected static native void nativeRuntimeEnd();

	private static native boolean nativeIsDebug();

	@Deprecated
	private static native void nativeSetLaunchMode(int code);

	@Deprecated
	private static native boolean nativeSetLaunchPath(String path);

	public int getLaunchMode() {
		return getIntent().getIntExtra(LAUNCH_MODE_STRING, 1);
	}

	public Bundle getMetaData() {
		Bundle bundle = null;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Null when the package lookup throws or when the app declares no meta-data.
			bundle = ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	private static native boolean nativeExecuteScript();

	private void launchScript() {
		nativeExecuteScript();
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// Only Wi-Fi or Ethernet counts as connected, so mobile data returns false. The
			// Ethernet constant is read reflectively and skipped when the field is absent.
			ArrayList<Integer> networkTypes = new ArrayList<>();
			networkTypes.add(ConnectivityManager.TYPE_WIFI);
			try {
				int TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null);
				networkTypes.add(TYPE_ETHERNET);
			} catch (NoSuchFieldException nfe) {
			} catch (IllegalAccessException iae) {
				throw new RuntimeException(iae);
			}
			return (networkInfo != null && networkTypes.contains(networkInfo.getType()));
		}
		return false;
	}

	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		// The address is stored little-endian: lowest byte is the first octet
		int ip = wifiInfo.getIpAddress();
		int firstOctet = ip & 0xFF; ip = ip >>> 8;
		int secondOctet = ip & 0xFF; ip = ip >>> 8;
		int thirdOctet = ip & 0xFF;
		// ip has already been shifted twice, so one more shift exposes the top byte.
		int fourthOctet = (ip >>> 8) & 0xFF;
		return firstOctet + "." + secondOctet + "." + thirdOctet + "." + fourthOctet;
	}

	static String hostIPAdress = "0.0.0.0";

	public static String getLocalIpAddress() {
		return hostIPAdress;
	}

	//////////////////////////////////////////////////////
	// 3th SDK  wrap
	//////////////////////////////////////////////////////
	@Override
	public void onResume() {
		// Set before readyCocos, so the deferred setup sees the foreground state.
		mRunningMode = RunningMode.Forceground;
		readyCocos();
		super.onResume();
		PluginWrapper.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		mRunningMode = RunningMode.Background;
		StartUpHelper.log(TAG, "Activity.onPause()");
		super.onPause();
		PluginWrapper.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PluginWrapper.onDestroy(this);
		MCAgent.onDestroy(this);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = super.onCreateView();
		// Below API 14 the surface requests RGB565 with a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		if (getAndroidVersionSDKInt() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		PluginWrapper.setGLSurfaceView(glSurfaceView);
		return glSurfaceView;
	}

	protected void onDynamicLoadNativeLibraries(String dynamicLibraryPath) {
		try {
			// only a library inside the game's own update folder; else, or when it fails to load, the default one
			String updateDir = new File(BusinessUtils.getUpdateDirectory(this)).getCanonicalPath() + File.separator;
			String library = new File(dynamicLibraryPath).getCanonicalPath();
			if (library.startsWith(updateDir)) {
				System.load(library);
				return;
			}
			Log.e(TAG, dynamicLibraryPath + " is outside " + updateDir);
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		// Reached on rejection or on any load or path failure, and loads the default libraries
		// instead.
		super.onLoadNativeLibraries();
	}

	@Override
	protected void onLoadNativeLibraries() {
		// Without the "DynamicLibraryPath" extra, the default libraries load.
		String dynamicLibraryPath = getIntent().getStringExtra(DYNAMIC_LIBRARY_PATH_STRING);
		if (dynamicLibraryPath == null) {
			super.onLoadNativeLibraries();
		} else {
			onDynamicLoadNativeLibraries(dynamicLibraryPath);
		}
	}

	private native void initLaunchParams(String format);

	private void initLaunchEnv() {
		int mode = mLaunchMode;
		// The same mode goes to Cocos2dxHelper and into the native JSON.
		Cocos2dxHelper.sLaunchMode = mode;
		try {
			String path = getIntent().getStringExtra(LAUNCH_PATH_STRING);
			if (path == null) {
				path = "";
			}

			// For example, mode 1 with no path extra gives {"LaunchMode":1,"LaunchPath":""}.
			JSONObject params = new JSONObject();
			params.put(LAUNCH_MODE_STRING, mode);
			params.put(LAUNCH_PATH_STRING, path);
			String content = params.toString();
			Log.d(TAG, content);
			initLaunchParams(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destoryRuntime() {
		// The native app delegate is released on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nativeReleaseAppDelegate();
				Log.e(TAG, "nativeReleaseAppDelegate().done");
			}
		});
	}

	protected static native void nativeReleaseAppDelegate();

	////////////////////////////////////////////////////////////////////////
	// JNI
	//
	///////////////////////////////////////////////////////////////////////
	public static int getAndroidVersionSDKInt() {
		return Build.VERSION.SDK_INT;
	}

	private static native void nativeOnObjectMapping(Object object, String className, String fieldName, long ValueMap);

	/**
	 * For each non-static, non-final field declared on the object's own class (superclass fields
	 * are skipped), it reads the value and skips nulls. It passes the value, its simple class
	 * name, the field name and the ValueMap handle to native code. An int field holding 3 arrives
	 * as an Integer with class name "Integer", and an enum is sent as its toString() text with
	 * class name "String".
	 */
	public static void onObjectMapping(Object object, long ValueMap) {
		Class<?> clz = object.getClass();

		for (Field field : clz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
				continue;
			}
			field.setAccessible(true);
			Object value = null;
			try {
				// If this throws, value stays null and the field is skipped.
				value = field.get(object);
			} catch (IllegalAccessException e) {
				Log.d("AppActivity.onObjectMapping", e.getMessage());
				e.printStackTrace();
			}
			if (value == null) {
				continue;
			}
			Log.d("AppActivity.onObjectMapping", field.getName() + ":" + value.getClass().getSimpleName() + "=" + value.toString());
			if (value instanceof Enum) {
				value = value.toString();
			}
			nativeOnObjectMapping(value, value.getClass().getSimpleName(), field.getName(), ValueMap);
		}
	}

}

/*
 * Entry point for the business layer: init sets up DeviceUtils and then BusinessUtils for an
 * activity, onDestroy tears both down, and endCocos ends the plugin wrapper.
 */
package com.uc108.mobile.library.mcagent;

import android.app.Activity;

import org.cocos2dx.plugin.PluginWrapper;

public class MCAgent {

    /** 初始化业务组件
     */
    public static void init(final Activity activity) {
        DeviceUtils.init(activity);
        BusinessUtils.init(activity);
    }

    public static void onDestroy(Activity activity) {
        DeviceUtils.onDestroy(activity);
        BusinessUtils.onDestroy(activity);
    }

    /** 游戏退出（清理第三方业务资源）
     */
    public static void endCocos() {
        PluginWrapper.end();
    }
}

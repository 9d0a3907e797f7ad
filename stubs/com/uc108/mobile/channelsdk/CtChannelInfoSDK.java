/*
 * Replacement for the channel SDK, which is not to be had: reads the channel values from the
 * application's meta-data (TcyChannel, TcyPromoter, UMENG_CHANNEL, TcyPayChannel).
 */
package com.uc108.mobile.channelsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class CtChannelInfoSDK {
    private static final CtChannelInfoSDK sInstance = new CtChannelInfoSDK();

    private String mTcyChannel = "";
    private String mTcyPromoter = "";
    private String mTcyUmengChannel = "";
    private String mTcyPayChannel = "";

    public static CtChannelInfoSDK getInstance() {
        return sInstance;
    }

    public void init(Context context, boolean debug) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTcyChannel = read(metaData, "TcyChannel");
        mTcyPromoter = read(metaData, "TcyPromoter");
        mTcyUmengChannel = read(metaData, "UMENG_CHANNEL");
        mTcyPayChannel = read(metaData, "TcyPayChannel");
        if (debug) {
            Log.d("CtChannelInfoSDK", "channel " + mTcyChannel + ", promoter " + mTcyPromoter
                    + ", umeng " + mTcyUmengChannel + ", pay " + mTcyPayChannel);
        }
    }

    // a numeric value comes as a number from the manifest
    private static String read(Bundle metaData, String key) {
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : value.toString();
    }

    public String getTcyChannel() {
        return mTcyChannel;
    }

    public String getTcyPromoter() {
        return mTcyPromoter;
    }

    public String getTcyUmengChannel() {
        return mTcyUmengChannel;
    }

    public String getTcyPayChannel() {
        return mTcyPayChannel;
    }
}

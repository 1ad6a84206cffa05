// Stand-in for Umeng's analytics SDK (UMConfigure), which cannot run on this host. It sends
// nothing and only records which application started it, so a run can see when analytics began.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static Context preInitialized;
    private static Context initialized;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        preInitialized = context.getApplicationContext();
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = context.getApplicationContext();
    }

    public static void setProcessEvent(boolean enable) {
    }

    /**
     * Whether the given application went through preInit and init.
     */
    public static boolean isInit(Context context) {
        Context app = context.getApplicationContext();
        return preInitialized == app && initialized == app;
    }
}

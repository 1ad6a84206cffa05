// Stand-in for Tencent's MMKV, whose native library cannot load on the host JVM. initialize()
// only sets up MMKV's folder under the app's files and returns its path, as the real call does.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public final class MMKV {

    private MMKV() {
    }

    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }
}

// Stand-in for Umeng's MobclickAgent (page statistics), which cannot run on this host: it
// collects and sends nothing.
package com.umeng.analytics;

public final class MobclickAgent {

    public enum PageMode { AUTO }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}

/*
 * Application entry point that runs in each process of the app. onCreate stores the app context,
 * starts MMKV, and on API 28+ gives non-main processes their own WebView data directory; after
 * that any process other than the main one stops. The main process records its distribution
 * channel and, only once the agreement is accepted, starts Umeng, which also registers this class
 * for activity callbacks that keep ActivityStackManager in step with resumed and destroyed
 * activities.
 */
package com.dalvarix.qrcode.quick.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView

import androidx.multidex.MultiDex

import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

import kotlin.properties.Delegates

import app.main.common.core.config.AgreementStatus
import app.main.common.core.prefs.SpHelper
import shared.app.core.tools.util.ActivityStackManager
import shared.app.core.tools.util.DispatchGateway3

class BaseApp : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * Compared with processName in onCreate to decide whether channel and analytics setup run.
     */
    val mainProcessName = "com.dalvarix.qrcode.quick"
    /**
     * From API 28 the platform gives the name. Otherwise /proc/self/cmdline is read: it ends in
     * NUL bytes, and trimming every char <= ' ' strips them along with whitespace. Returns null
     * if the file cannot be read.
     */
    fun processName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        try {
            // An empty file makes readLine return null and trim throw, which the catch turns into
            // a null result.
            BufferedReader(FileReader(File("/proc/self/cmdline"))).use { br ->
                return br.readLine().trim { it <= ' ' }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStackManager.getInstance().removeActivity(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityStackManager.getInstance().addActivity(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because reading context before this throws, through the notNull delegate.
        context = applicationContext
        MMKV.initialize(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processAppName = processName(this)
            // 如果App的进程名不是主进程的名字
            if (packageName != processAppName) {
                // On API 28 and later, processes of one app may not share a WebView data
                // directory, so each non-main process gets a suffix of its own name.
                WebView.setDataDirectorySuffix(processAppName!!)
            }
        }
        val processAppName = processName(this)
        // A null name, as when cmdline cannot be read, also counts as not main and skips the rest.
        if (TextUtils.equals(mainProcessName, processAppName).not()) {
            return
        }
        setChannel()
        // Without agreement neither Umeng nor the lifecycle callbacks are registered, so
        // onActivityResumed and onActivityDestroyed never run.
        if (AgreementStatus.isAgreed()) {
            initUmeng()
        }
    }

    fun setChannel() {
        SpHelper.getSp("app_config").put(
            "dst_chl",
            DispatchGateway3.getChannel(this)
        )
    }

    fun initUmeng() {
        UMConfigure.preInit(
            this,
            "YOUR_UMENG_APPKEY",
            DispatchGateway3.getChannel(this)
        )
        UMConfigure.init(
            this,
            "YOUR_UMENG_APPKEY",
            DispatchGateway3.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        registerActivityLifecycleCallbacks(this)
    }

    companion object {
        var context: Context by Delegates.notNull()
    }
}

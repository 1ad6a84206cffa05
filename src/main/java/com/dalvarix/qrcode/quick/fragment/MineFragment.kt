/*
 * Drives the profile tab. On view creation it styles the top bar and wires each entry row to an
 * action: opening a web page, starting an activity, showing a toast or opening a confirmation
 * dialog. Account deletion is a two-step chain in which confirming the first dialog opens the
 * second, and confirming that one shows a toast and schedules an app exit. Revoking the agreement
 * takes a single dialog to the same toast-then-exit path. Dialogs are created lazily and cached in
 * fields, and a main-looper handler holds the pending exit, so onDestroy dismisses every dialog
 * and drops queued callbacks.
 */
package com.dalvarix.qrcode.quick.fragment

import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.app.common.lib.dialog.LaunchExtra
import com.app.common.lib.dialog.RevokeAgreementDialog
import com.app.common.lib.state.ActivityLauncher
import com.app.common.lib.util.ToastUtil
import com.app.common.lib.util.ViewClickBinder
import com.app.common.lib.web.WebPageLauncher
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.activity.AboutUsActivity
import com.dalvarix.qrcode.quick.activity.feedback.FeedbackActivity
import com.dalvarix.qrcode.quick.base.BaseFragment
import com.gyf.immersionbar.ImmersionBar
import shared.app.core.tools.util.ActivityStackManager

/**
 * “我的”页面 Fragment。
 *
 * 处理关于、反馈、版本检测、备案及协议跳转、注销与撤销协议流程的 UI 展示。
 */
class MineFragment : BaseFragment() {

    /**
     * Each dialog is built on first use and reused on later clicks; null means it was never shown
     * or was released by dismissDialogs.
     */
    private var logoutDialog: LaunchExtra? = null
    private var revokeDialog: RevokeAgreementDialog? = null
    private var deleteAccountDialog: LaunchExtra? = null

    /**
     * Bound to the main looper so the delayed exit runs on the UI thread; exitRunnable is one
     * shared instance, so every posting targets the same callback.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val exitRunnable = Runnable { exitApp() }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView() {
        setupTopBar()
        setupLinks()
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissDialogs()
        // Dropping pending callbacks stops a scheduled exit from firing after the fragment is
        // gone, for example when it is destroyed within the 3000 ms window.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 初始化各入口点击逻辑
     */
    private fun setupLinks() {
        // Underlines the filing text so it reads as a link; the same view is looked up again below
        // to attach its click handler.
        requireView().findViewById<TextView>(R.id.ll_wf_beian).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
        }
        requireView().findViewById<TextView>(R.id.ll_wf_beian).let {
            ViewClickBinder.bind(it, object : ViewClickBinder.ClickListener {
                override fun onClick() {
                    WebPageLauncher.openWeb(requireContext(),"https://beian.miit.gov.cn/#/Integrated/recordQuery","备案", 1)
                }
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_ahout_mine).let {
            ViewClickBinder.bind(it, object : ViewClickBinder.ClickListener {
                override fun onClick() {
                    ActivityLauncher.startActivity(requireActivity(), AboutUsActivity::class.java, emptyArray())
                }
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_yjfk_mine).let {
            ViewClickBinder.bind(it, object : ViewClickBinder.ClickListener {
                override fun onClick() {
                    ActivityLauncher.startActivity(requireActivity(), FeedbackActivity::class.java, emptyArray())
                }
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_update).let {
            ViewClickBinder.bind(it, object : ViewClickBinder.ClickListener {
                override fun onClick() {
                    // No remote check is made here; this row only ever shows the up-to-date
                    // message.
                    ToastUtil.show("您已是最新版本")
                }
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_ys).let {
            ViewClickBinder.bind(it, object : ViewClickBinder.ClickListener {
                override fun onClick() {
                    WebPageLauncher.openWeb(requireContext(),"https://h5.app-host.example/protocol-config/ewmsss/3dc7e8074abf4acbb4db38de73f70e46.html","隐私政策")
                }
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_user).let {
            ViewClickBinder.bind(it, object : ViewClickBinder.ClickListener {
                override fun onClick() {
                    WebPageLauncher.openWeb(requireContext(),"https://h5.app-host.example/protocol-config/ewmsss/865101cb000f45e8b0d989b4acb69545.html","用户协议")
                }
            })
        }
        // rl_delete starts the two-step account deletion flow, while rl_delete_user below starts
        // the revoke flow.
        requireView().findViewById<RelativeLayout>(R.id.rl_delete).let {
            ViewClickBinder.bind(it, object : ViewClickBinder.ClickListener {
                override fun onClick() {
                    showLogoutDialog()
                }
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_delete_user).let {
            ViewClickBinder.bind(it, object : ViewClickBinder.ClickListener {
                override fun onClick() {
                    showRevokeDialog()
                }
            })
        }
    }

    /**
     * 设置顶部标题栏样式
     */
    private fun setupTopBar() {
        ImmersionBar.setTitleBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_top))
    }

    /**
     * 弹出注销的第一步确认框（logoutDialog）。
     * 确认后进入二次确认框（deleteAccountDialog）。
     */
    private fun showLogoutDialog() {
        if (logoutDialog == null) {
            // The int argument is the only difference from how deleteAccountDialog is built.
            logoutDialog = LaunchExtra(requireActivity(), 0)
        }
        logoutDialog?.let { dialog ->
            dialog.bind(object : LaunchExtra.ClickListener {
                override fun onClick() {
                    showDeleteAccountDialog()
                }
            })
            dialog.show()
        }
    }

    /**
     * 弹出撤销协议确认框。
     */
    private fun showRevokeDialog() {
        if (revokeDialog == null) {
            // Built once with the hosting activity and reused on every later revoke click.
            revokeDialog = RevokeAgreementDialog(requireActivity())
        }
        revokeDialog?.let { dialog ->
            dialog.bind(object : RevokeAgreementDialog.ClickListener {
                override fun onClick() {
                    showRevokedToast()
                }
            })
            dialog.show()
        }
    }

    /**
     * 弹出注销的二次确认框（deleteAccountDialog）。
     */
    private fun showDeleteAccountDialog() {
        if (deleteAccountDialog == null) {
            deleteAccountDialog = LaunchExtra(requireActivity(), 1)
        }
        deleteAccountDialog?.let { dialog ->
            dialog.bind(object : LaunchExtra.ClickListener {
                override fun onClick() {
                    // 确认注销后提示并延迟退出应用
                    showCancelledToast()
                }
            })
            dialog.show()
        }
    }

    /**
     * 用户注销账号提示。
     */
    private fun showCancelledToast() {
        // The message promises 3 s to match the 3000L delay in postExitDelayed, so both must
        // change together.
        Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
        postExitDelayed()
    }

    /**
     * 撤销协议提示。
     */
    private fun showRevokedToast() {
        Toast.makeText(requireActivity(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
        postExitDelayed()
    }

    /**
     * 延迟退出应用。
     */
    private fun postExitDelayed() {
        // If both flows are confirmed, two runs are queued, but the first exitApp clears the rest
        // through removeCallbacksAndMessages.
        handler.postDelayed(exitRunnable, 3000L)
    }

    /**
     * 退出应用。
     */
    private fun exitApp() {
        // Removes any other queued exit so the stack is finished only once.
        handler.removeCallbacksAndMessages(null)
        // Resets the launcher's loading flag to false before every activity on the stack is
        // finished.
        ActivityLauncher.setLoading(false)
        ActivityStackManager.getInstance().finishAll()
    }

    /**
     * 关闭所有开启的弹窗。
     */
    private fun dismissDialogs() {
        // Each dialog is dismissed and then nulled, so a later show builds a new one rather than
        // reusing one created with the destroyed activity.
        revokeDialog?.dismiss()
        revokeDialog = null
        logoutDialog?.dismiss()
        logoutDialog = null
        deleteAccountDialog?.dismiss()
        deleteAccountDialog = null
    }
}

/*
 * Runs a CameraX screen that takes photos with the back camera, saves each one to a file, and then
 * either returns them to the calling screen or opens them in PhotoPreviewActivity. Startup flows
 * from initData through initCameraState to initCamera, which binds the preview, capture and
 * analysis use cases in bindCamera. Each shutter press goes through capturePhoto and takePhoto;
 * the save callback adds the file path to capturedPaths, updates the counter and thumbnail, and
 * finishes once maxCaptureCount is reached. onPause unbinds the camera and onResume binds it
 * again. A display listener and an orientation listener both write imageCapture's target rotation,
 * and the last write wins.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import app.main.common.core.util.cameraPermissions
import app.main.common.core.util.requestPermissions
import app.main.common.core.util.writeStoragePermissions
import com.app.common.lib.util.ToastUtil
import com.app.common.lib.util.ViewClickBinder as ClickBinder
import com.common.lib.core.helper.FileHelper
import com.common.lib.core.helper.ViewClickBinder
import com.common.lib.core.utils.TimeUtils
import com.gyf.immersionbar.ImmersionBar
import com.google.common.util.concurrent.ListenableFuture
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.base.BaseActivity
import com.dalvarix.qrcode.quick.dao.Photo
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 拍摄高质量照片的类
 *
 */
class CameraNewActivity : BaseActivity() {

    /**
     * Lazy, so the system service is looked up on first use in initCameraState and not while the
     * activity is being constructed, before its context is attached.
     */
    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }

    /**
     * Read from the "isagin" extra. Any nonzero value switches the screen to result mode: photos
     * go back to the caller with result code 601 instead of opening the preview, and the capture
     * limit is taken from selectorNumber.
     */
    private var isAgain = 0

    // 拍摄高质量照片
    private var imageCapture: ImageCapture? = null

    /**
     * Rebuilt on every bindCamera call. Its surface provider is attached only after binding
     * succeeds.
     */
    private var preview: Preview? = null

    // 预览视图所在显示器的 ID
    private var displayId: Int = 0

    /**
     * Read from the "isSelectorqNumber" extra. It is passed on to the album screen and, when
     * isAgain is nonzero, replaces the default capture limit.
     */
    private var selectorNumber: Int = 0

    // 取消拍摄弹出框
    private var confirmDialog: ViewClickBinder? = null

    // 当前已拍摄页面
    private var capturedPaths = mutableListOf<String>()

    // 单线程池，用于异步执行相机分析任务，
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Defaults to 20. capturePhoto refuses to shoot when the count equals this value, and
     * onImageSaved finishes as soon as the count reaches it.
     */
    var maxCaptureCount = 20
        private set

    /**
     * Set only in bindCamera. It stays null until the provider future completes, or if it fails.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set only when a provider existed at pause time, so onResume rebinds only after an actual
     * unbindAll.
     */
    private var wasPaused = false

    /**
     *  屏幕旋转，相机方向修正
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(display: Int) {
        }

        // Ignores every display except the one recorded in displayId, and only updates the capture
        // rotation; the preview keeps the rotation it was bound with.
        override fun onDisplayChanged(displayId: Int) {
            // Returns quietly if the layout has no preview view at this point.
            val view = findViewById<PreviewView>(R.id.camera_view) ?: return
            if (displayId == this@CameraNewActivity.displayId) {
                view.display?.let {
                    imageCapture?.targetRotation = view.display.rotation
                }
            }
        }

        override fun onDisplayRemoved(display: Int) {

        }

    }

    /**
     * 根据物理方向做校正
     */
    private val orientationListener: OrientationEventListener by lazy {
        object : OrientationEventListener(this) {
            /**
             * Callbacks keep arriving from onStart until onDestroy disables the listener.
             */
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
                // Maps the device angle to the opposite surface rotation in 90-degree bands. For
                // example, 100 falls in 45..134 and gives ROTATION_270, while 320 or 30 give
                // ROTATION_0.
                val rotation = when (orientation) {
                    in 45..134 -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180
                    in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                imageCapture?.targetRotation = rotation
            }
        }
    }

    /**
     * initCameraState runs before the buttons are wired, so the executor and the limit exist
     * before the first click.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // 沉浸式标题栏
        ImmersionBar.setTitleBar(this, findViewById(R.id.ly_top_title))
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        // 读取启动参数并初始化相机
        initCameraState()
        // 返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            confirmExit()
        }
        // 相册，选取相片
        ClickBinder.bind(findViewById(R.id.album_button)) {
            // Storage permissions are requested with code 5, and the album opens only after they
            // are granted. Request code 700 is what onActivityResult expects back, together with
            // result code 701.
            requestPermissions(
                this,
                writeStoragePermissions,
                5
            ) {
                val intent = Intent(this@CameraNewActivity, PhotoAlbumActivity::class.java)
                intent.putExtra("isagin", isAgain)
                intent.putExtra("isSelectorqNumber", selectorNumber)
                startActivityForResult(intent, 700)
            }
        }
        // 完成按钮
        ClickBinder.bind(findViewById(R.id.tv_more_next)) {
            finishWithPhotos()
        }
        // 拍照按钮
        ClickBinder.bind(findViewById(R.id.take_photo_button)) {
            // When permission is missing, the grant callback only binds the camera; no photo is
            // taken until the user presses the button again.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                capturePhoto()
            } else {
                requestPermissions(
                    this,
                    cameraPermissions,
                    1
                ) {
                    initCamera()
                }
            }
        }
    }

    override fun initView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.acty_camera_new
    }

    /**
     * 相册返回去处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Exceptions from any branch are caught and dropped, so a failed result leaves the screen
        // as it was.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 700 && resultCode == 701 && data != null) {
                val photo = data.getParcelableExtra<Photo>("photos")
                // In result mode, the album's Photo is forwarded unchanged to the caller with code
                // 601.
                if (isAgain != 0) {
                    val intent = Intent()
                    intent.putExtra("photos", photo)
                    setResult(601, intent)
                    finish()
                } else {
                    val intent = Intent(this, PhotoPreviewActivity::class.java)
                    intent.putExtra("photos", photo)
                    intent.putExtra("contentType", 2)
                    startActivityForResult(intent, 998)
                    // Clears this screen's captures after the album pick is handed to the preview.
                    resetCapturedPaths()
                }
            }

            // Result codes 999 and 599 close this screen, whatever the request code was.
            if (resultCode == 999) {
                finish()
            }

            if (resultCode == 599) {
                finish()
            }

        } catch (e: Exception) {

        }
    }

    override fun onBackPressed() {
        confirmExit()
    }


    /**
     * Shuts down the executor that takePicture and the analyzer run on. The orientation listener,
     * enabled in onStart, is disabled only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
    }

    override fun onPause() {
        super.onPause()
        cameraProvider?.run {
            wasPaused = true
            // Unbinding releases the camera while the activity is not in the foreground.
            unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (wasPaused) {
            // Rebinding happens only if permission is still granted; otherwise imageCapture keeps
            // its old instance but that instance is no longer bound.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                initCamera()
            }
            wasPaused = false
        }
    }


    override fun onStart() {
        super.onStart()
        orientationListener.enable()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * 捕获图像并保存文件。拍摄图像
     */
    fun takePhoto() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        // Throws if no capture use case exists yet, for example when the shutter is pressed before
        // bindCamera has run.
        val metadata = ImageCapture.Metadata().apply {
            // 不对照片做水平翻转
            isReversedHorizontal = false
        }

        // 创建用于保存照片的文件
        val file = FileHelper.createFile(this, "${System.currentTimeMillis()}.png")

        // 创建输出文件配置
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
            .setMetadata(metadata)
            .build()

        // 设置用于照片捕获的监听器
        imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            // Runs on cameraExecutor. It only logs, so capturedPaths and the UI stay unchanged
            // after a failed shot.
            override fun onError(exc: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                exc.printStackTrace()
            }

            // Also runs on cameraExecutor, so the list and view updates are moved to the main
            // thread.
            override fun onImageSaved(results: ImageCapture.OutputFileResults) {
                runOnUiThread {
                    // The path is added before the limit check. With the limit at 20, the 20th
                    // saved file calls finishWithPhotos instead of refreshing the thumbnail.
                    capturedPaths.add(file.absolutePath)
                    if (capturedPaths.size == maxCaptureCount) {
                        finishWithPhotos()
                    } else {
                        findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
                        updateThumbnail()
                    }
                }
            }
        })
    }

    /**
     * 更新缩略图和计数
     */
    fun updateThumbnail() {
        // 更新计数
        findViewById<TextView>(R.id.tv_phone_number).text = capturedPaths.size.toString()
        // 更新缩略图
        if (capturedPaths.isNotEmpty()) {
            // The thumbnail always shows the most recent capture; the counter shows the list size.
            val lastImagePath = capturedPaths.last()
            Glide.with(this)
                .load(lastImagePath)
                .into(findViewById<ImageView>(R.id.iv_top_phone))
        }
    }

    /**
     * 每次重置拍摄范围，都要清除已经拍摄的图片
     */
    fun resetCapturedPaths(flag: Boolean = false) {
        // Assigns a new list instead of clearing the old one, so a list object already passed to a
        // Photo is left unchanged.
        capturedPaths = ArrayList()
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
    }

    private fun finishWithPhotos() {
        // Builds the Photo from the current paths without checking whether the list is empty.
        if (isAgain != 0) {
            // 将拍摄的图片路径作为结果返回
            val photo = Photo(capturedPaths)
            val intent = Intent()
            intent.putExtra("photos", photo)

            setResult(601, intent)
            finish()
        } else {
            // 计算时间戳并构建Photo对象
            val currentTimeMillis = System.currentTimeMillis()
            // Title and name come from the fixed label plus the formatted current time, with the
            // same timestamp stored in the last field.
            val photo =
                Photo(
                    capturedPaths,
                    "拍图识字",
                    "拍图识字" + TimeUtils.formatTime(currentTimeMillis),
                    "",
                    0,
                    currentTimeMillis
                )

            // 清空已拍摄图片列表并隐藏缩略图
            resetCapturedPaths()
            // 在拍摄完成后启动PhotoPreviewActivity并传递拍摄图片列表
            val intent = Intent(this, PhotoPreviewActivity::class.java)
            intent.putExtra("photos", photo)
            intent.putExtra("contentType", 2)
            startActivityForResult(intent, 998)
        }
    }

    /**
     * 返回按钮的，关闭
     */
    private fun confirmExit() {
        // The dialog is created once and then reused. Its confirm listener is reassigned each
        // time, and the message is set again after show.
        if (capturedPaths.isNotEmpty()) {
            // 如果已经有拍摄的图片，提示用户是否确认离开
            if (confirmDialog == null) {
                confirmDialog = ViewClickBinder(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
            }
            confirmDialog?.onConfirm = object : ViewClickBinder.OnConfirmListener {
                override fun onConfirmClick() {
                    finish() // 用户确认离开，关闭Activity
                }
            }
            confirmDialog?.show()
            confirmDialog?.setMessage("返回将放弃已拍摄页面，确认返回吗？")
        } else {
            // 没有拍摄任何图片，直接关闭Activity
            finish()
        }
    }

    /**
     * 初始化相机
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun initCamera() {
        // 获取一个 ProcessCameraProvider 实例，它与生命周期相关
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // runnable --> executor 添加一个监听器
        cameraProviderFuture.addListener(
            // runnable 是交给 executor 运行的任务
            {
                // The listener runs on the main executor, so bindCamera can touch views and bind
                // to the lifecycle. By then the future has completed, so get() does not block.
                bindCamera(cameraProviderFuture)
            },
            // 在主线程执行
            ContextCompat.getMainExecutor(this)
        )
    }

    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            // On failure, a toast is shown and the provider stays null, so imageCapture stays null
            // and takePhoto would throw.
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }

        // 获取预览视图当前的旋转方向
        val rotation = if (findViewById<PreviewView>(R.id.camera_view).display != null) {
            findViewById<PreviewView>(R.id.camera_view).display
                .rotation
        } else {
            Surface.ROTATION_0
        }

        // All three use cases ask for a 1080x1920 target and share the same starting rotation.
        cameraProvider?.apply {
            // 初始化预览的 Preview use case 相机捕获的
            preview = Preview.Builder().setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920)).build()

            // ImageCapture 用例实例
            imageCapture = ImageCapture.Builder()
                // 设置图像捕获模式：优先保证图像质量
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                // 设置图像捕获闪光灯模式
                .setFlashMode(ImageCapture.FLASH_MODE_OFF) // 关闭闪光灯
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

            // 设置用例选择器
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()

            imageAnalyzer.setAnalyzer(cameraExecutor) { image ->
                // Closing the frame lets the next one come.
                image.close()
            }


            // 使重新绑定用例成为群集操作，以避免出现正在重新绑定的用例的短暂闪烁。 清除曾经绑定的所有用例 相当于销毁之前生命周期中的所有内容
            unbindAll()
            // A binding failure is only logged. The preview then gets no surface, while
            // imageCapture still refers to the new, unbound use case.
            try {
                // 绑定到生命周期所有者 可以捕获
                bindToLifecycle(
                    this@CameraNewActivity,
                    cameraSelector,
                    preview,
                    imageCapture,
                    imageAnalyzer
                )

                // 将预览 Surface 提供给 PreviewView
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        } ?: throw IllegalStateException("Camera initialization failed.")
    }

    /**
     * 拍摄按钮，相机拍摄
     */
    fun capturePhoto() {
        // Compares for equality with the limit, matching the finishing check in onImageSaved.
        if (capturedPaths.size == maxCaptureCount) {
            ToastUtil.show("最多支持拍摄" + maxCaptureCount + "张")
        } else {
            takePhoto()
        }
    }

    /***
     * 初始化
     */
    fun initCameraState() {
        // A missing extra yields 0 for both values, which leaves the default limit in place.
        intent?.let {
            isAgain = it.getIntExtra("isagin", 0)
            selectorNumber = it.getIntExtra("isSelectorqNumber", 0)
        }
        // 初始化相机线程池
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null) // 显示管理，相机旋转，添加监听

        // 视图附加到窗口后记录其显示器 ID
        findViewById<PreviewView>(R.id.camera_view).post {
            // Posted because the view has no display until it is attached. Until this runs,
            // displayId stays 0 and the display listener compares against 0.
            displayId = findViewById<PreviewView>(R.id.camera_view).display.displayId
        }

        // 最大的拍摄数量
        if (isAgain != 0) {
            // In result mode, the limit becomes the count the caller passed in.
            maxCaptureCount = selectorNumber
        }

        // When permission is not granted yet, the camera is first bound from the shutter button's
        // permission callback.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            initCamera()
        }
    }

}

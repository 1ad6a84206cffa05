/*
 * Scans QR codes or linear barcodes, either from live frames of the back camera or from an image
 * picked through ImageTypeScanActivity, and hands the first accepted code to ScanResultActivity
 * before finishing. initData wires the views and reads the intent extras, then asks for the camera
 * provider; its callback runs bindCamera, which binds a preview and an analyzer to the activity
 * lifecycle. The analyzer throttles frames, runs the ML Kit client chosen by scanType, and passes
 * on only a code whose box lies fully inside the on-screen scan frame. The album path goes
 * onActivityResult, processAlbumImage, scanImage and onBarcodesScanned. Both paths meet in
 * dispatchBarcode, whose scanEnabled latch lets one result through until resetScan sets it again.
 */
package com.dalvarix.qrcode.quick.activity.scan

import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.media.Image
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.base.BaseActivity
import com.dalvarix.qrcode.quick.view.ScanFrameView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.main.common.core.util.requestPermissions
import app.main.common.core.util.writeStoragePermissions
import com.app.common.lib.util.ViewClickBinder
import com.gyf.immersionbar.ImmersionBar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min

class ScanActivity : BaseActivity() {
    /**
     * Assigned only in the provider future's listener, so bindCamera and resetScan must not run
     * before that listener has fired.
     */
    private lateinit var cameraProvider: ProcessCameraProvider
    private var imageAnalysis: ImageAnalysis? = null
    private var camera: Camera? = null
    /**
     * Holds the torch state last requested; every successful bind resets it to false.
     */
    private var torchEnabled = false
    /**
     * A single thread, so analyze calls never overlap and lastScanTime is only read and written
     * here.
     */
    private val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Cleared by the first dispatchBarcode call so later results are dropped; only resetScan sets
     * it back to true.
     */
    private var scanEnabled = true
    /**
     * 1 selects QR mode and 2 barcode mode, both in currentScanner and in filterBarcodesByType;
     * any other value uses the QR client.
     */
    private var scanType = 1
    /**
     * Time of the last frame that passed the 200 ms throttle in canScan.
     */
    private var lastScanTime = 0L

    private val qrCodeScanner: BarcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    )

    /**
     * Lists only linear formats, so in barcode mode the camera path never reports a QR code.
     */
    private val barcodeScanner: BarcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_CODE_128,
                Barcode.FORMAT_CODE_39,
                Barcode.FORMAT_CODE_93,
                Barcode.FORMAT_CODABAR,
                Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_ITF,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E
            )
            .build()
    )

    /**
     * scanType comes from the intent here, before the asynchronous provider callback can bind the
     * camera and create the first analyzer.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initToolbar()
        initIntentArgs()
        bindClickListeners()
        initCameraProvider()
    }

    override fun initView() {}

    private fun initToolbar() {
        ImmersionBar.setTitleBar(this, findViewById<LinearLayout>(R.id.ly_title))
    }

    /**
     * A non-empty scanTitle replaces the title and hides the type switcher, which fixes the mode
     * to the scanType extra; without one the QR button starts selected.
     */
    private fun initIntentArgs() {
        intent?.let {
            val scanTitle = it.getStringExtra("scanTitle")
            if (scanTitle.isNullOrEmpty()) {
                findViewById<TextView>(R.id.btnQrCode).isSelected = true
            } else {
                val tvTitle = findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = scanTitle
                findViewById<RelativeLayout>(R.id.ly_type).visibility = View.GONE
            }
            scanType = it.getIntExtra("scanType", 1)
            findViewById<TextView>(R.id.btnBarcode).isSelected = scanType == 2
        }
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackClick(it) }
        findViewById<TextView>(R.id.btnQrCode).setOnClickListener { onQrCodeClick(it) }
        findViewById<TextView>(R.id.btnBarcode).setOnClickListener { onBarcodeClick(it) }
        findViewById<ImageView>(R.id.btnFlash).setOnClickListener { toggleFlash() }
        ViewClickBinder.bind(findViewById<ImageView>(R.id.btnAlbum), object : ViewClickBinder.ClickListener {
            override fun onClick() {
                openImageTypePicker()
            }
        })
    }

    private fun onBackClick(view: View) = finish()

    private fun onQrCodeClick(view: View) {
        scanType = 1
        resetScan()
    }

    private fun onBarcodeClick(view: View) {
        scanType = 2
        resetScan()
    }

    private fun updateTypeSelection() {
        findViewById<TextView>(R.id.btnQrCode).isSelected = scanType == 1
        findViewById<TextView>(R.id.btnBarcode).isSelected = scanType == 2
    }

    /**
     * Re-arms the latch and rebinds, so the new analyzer and its scanner follow the scanType just
     * set.
     */
    private fun resetScan() {
        scanEnabled = true
        bindCamera()
        updateTypeSelection()
    }

    /**
     * The listener runs on the main executor, so bindCamera runs on the main thread, which CameraX
     * requires for bindToLifecycle.
     */
    private fun initCameraProvider() {
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener(
            {
                cameraProvider = future.get()
                bindCamera()
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    private fun bindCamera() {
        val metrics = getDisplayMetrics()
        val screenAspectRatio = calculateAspectRatio(metrics.widthPixels, metrics.heightPixels)
        val rotation = getDisplayRotation()

        val preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // With KEEP_ONLY_LATEST, frames arriving while the analyzer holds an open ImageProxy are
        // dropped, so each proxy must be closed before the next one can arrive.
        val analysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            .also { it.setAnalyzer(analysisExecutor, createAnalyzer()) }

        imageAnalysis = analysis

        try {
            // Unbinding first lets a mode switch rebind fresh use cases rather than add to the
            // ones already bound.
            cameraProvider.unbindAll()
            val boundCamera = cameraProvider.bindToLifecycle(
                this,
                CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build(),
                preview,
                analysis
            )
            // Each bind turns the torch off and refocuses, so switching modes also turns the flash
            // off.
            enableTorchOff(boundCamera)
            camera = boundCamera
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
        } catch (e: Exception) {
            Log.e("SCAN_ACTION", "Use case binding failed", e)
        }
    }

    /**
     * On API 30 and above, the current window bounds are used; below that, the real size of the
     * default display.
     */
    private fun getDisplayMetrics(): DisplayMetrics = DisplayMetrics().apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            widthPixels = windowMetrics.bounds.width()
            heightPixels = windowMetrics.bounds.height()
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(this)
        }
    }

    @Suppress("DEPRECATION")
    private fun getDisplayRotation(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Falls back to ROTATION_0 when the activity has no display.
            display?.rotation ?: Surface.ROTATION_0
        } else {
            windowManager.defaultDisplay.rotation
        }
    }

    // Picks whichever of 4:3 and 16:9 is closest to the screen's proportions
    private fun calculateAspectRatio(width: Int, height: Int): Int {
        // Dividing the larger side by the smaller makes the result the same in both orientations.
        // For example, 1080x2400 gives 2.222, which is 0.889 from 4:3 and 0.444 from 16:9, so 16:9
        // is chosen; 1536x2048 gives exactly 1.333, so 4:3 is chosen.
        val ratio = max(width, height).toDouble() / min(width, height)
        return if (kotlin.math.abs(ratio - RATIO_4_3_VALUE) <= kotlin.math.abs(ratio - RATIO_16_9_VALUE))
            AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9
    }

    private fun enableTorchOff(camera: Camera) {
        camera.cameraControl.enableTorch(false)
        torchEnabled = false
        updateFlashIcon()
        startCentreFocus(camera)
    }

    private fun toggleFlash() {
        try {
            // The flag flips first; while camera is null the torch call is skipped, but the flag
            // and the icon still change.
            torchEnabled = !torchEnabled
            camera?.cameraControl?.enableTorch(torchEnabled)
            updateFlashIcon()
        } catch (e: Exception) {
            Log.e("SCAN_ACTION", "Failed to toggle flash: ${e.message}")
            Toast.makeText(this, "闪光灯控制失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateFlashIcon() {
        findViewById<ImageView>(R.id.btnFlash).setImageResource(
            if (torchEnabled) R.mipmap.flash_on else R.mipmap.flash_off
        )
    }

    // Focuses and meters on the centre of the preview, cancelling after 3 seconds
    private fun startCentreFocus(camera: Camera) {
        val previewView = findViewById<PreviewView>(R.id.previewView)
        // The factory is sized to the view, so the point is given in view pixels; a 1080x1920 view
        // puts it at 540, 960.
        val factory = SurfaceOrientedMeteringPointFactory(
            previewView.width.toFloat(),
            previewView.height.toFloat()
        )
        val point = factory.createPoint(previewView.width / 2f, previewView.height / 2f)
        // Builder(point) already uses the default AF, AE and AWB flags; the same point is then
        // added again with AF.
        val action = FocusMeteringAction.Builder(point)
            .addPoint(point, FocusMeteringAction.FLAG_AF)
            .setAutoCancelDuration(3, java.util.concurrent.TimeUnit.SECONDS)
            .build()
        camera.cameraControl.startFocusAndMetering(action)
    }

    /**
     * A new analyzer is made on each bind. Every path closes the ImageProxy once: the throttle, a
     * null image, a thrown exception, or the task's complete listener.
     */
    private fun createAnalyzer() = object : ImageAnalysis.Analyzer {
        @androidx.camera.core.ExperimentalGetImage
        override fun analyze(imageProxy: ImageProxy) {
            if (!canScan()) {
                imageProxy.close()
                return
            }
            imageProxy.image?.let { scanMediaImage(it, imageProxy) } ?: imageProxy.close()
        }

        // Lets at most one frame through every 200 ms, and only while scanning is enabled
        private fun canScan(): Boolean {
            val current = System.currentTimeMillis()
            // Say the last accepted frame was at 1000 ms. A frame at 1150 is rejected and leaves
            // the timestamp unchanged; one at 1210 passes and sets it to 1210, even while
            // scanEnabled is false.
            if (current - lastScanTime < 200) return false
            lastScanTime = current
            return scanEnabled
        }

        @androidx.camera.core.ExperimentalGetImage
        private fun scanMediaImage(mediaImage: Image, imageProxy: ImageProxy) {
            try {
                // The rect is computed from the current view sizes before the asynchronous task
                // starts, and it is captured for the success listener.
                val scanRect = computeScanRect(imageProxy)
                InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees).let { inputImage ->
                    currentScanner().process(inputImage)
                        .addOnSuccessListener { barcodes -> onBarcodesFound(scanRect, imageProxy, barcodes) }
                        .addOnFailureListener { e -> logBarcodeError(e) }
                        .addOnCompleteListener { closeProxyOnComplete(imageProxy, it) }
                }
            } catch (e: Exception) {
                Log.e("SCAN_ACTION", "Error processing image: ${e.message}")
                imageProxy.close()
            }
        }

        // Maps the on-screen scan frame into image coordinates for the frame's rotation
        private fun computeScanRect(imageProxy: ImageProxy): RectF {
            val frameRect = findViewById<ScanFrameView>(R.id.scanFrameView).getFrameRect()
            val imgW = imageProxy.width.toFloat()
            val imgH = imageProxy.height.toFloat()
            val vw = findViewById<PreviewView>(R.id.previewView).width.toFloat()
            val vh = findViewById<PreviewView>(R.id.previewView).height.toFloat()
            return when (imageProxy.imageInfo.rotationDegrees) {
                // For 90°, view y maps to image x, and mirrored view x maps to image y. View
                // 1080x1920, frame (240, 660, 840, 1260) and image 1280x720 give RectF(440, 160,
                // 840, 560).
                90 -> RectF(
                    frameRect.top / vh * imgW,
                    (vw - frameRect.right) / vw * imgH,
                    frameRect.bottom / vh * imgW,
                    (vw - frameRect.left) / vw * imgH
                )
                // For 270°, the axes are swapped as for 90°, but the view's y is mirrored instead
                // of its x.
                270 -> RectF(
                    (vh - frameRect.bottom) / vh * imgW,
                    frameRect.left / vw * imgH,
                    (vh - frameRect.top) / vh * imgW,
                    frameRect.right / vw * imgH
                )
                // For 180°, both axes are mirrored and none are swapped.
                180 -> RectF(
                    (vw - frameRect.right) / vw * imgW,
                    (vh - frameRect.bottom) / vh * imgH,
                    (vw - frameRect.left) / vw * imgW,
                    (vh - frameRect.top) / vh * imgH
                )
                else -> RectF(
                    frameRect.left / vw * imgW,
                    frameRect.top / vh * imgH,
                    frameRect.right / vw * imgW,
                    frameRect.bottom / vh * imgH
                )
            }
        }

        private fun onBarcodesFound(scanRect: RectF, imageProxy: ImageProxy, barcodes: List<Barcode>) {
            findBarcodeInFrame(barcodes, scanRect, imageProxy.imageInfo.rotationDegrees)
        }

        // Codes are checked in the order ML Kit returns them, and those without a bounding box are
        // skipped. The return inside forEach leaves the whole function after the first dispatch.
        // If no code fits, nothing happens and the next frame tries again.
        private fun findBarcodeInFrame(barcodes: List<Barcode>, rectF: RectF, rotation: Int) {
            barcodes.forEach { barcode ->
                val bounds = barcode.boundingBox ?: return@forEach
                // The float edges are truncated toward zero by toRect.
                val scanRect = rectF.toRect()
                if (isInsideRect(bounds, scanRect, rotation)) {
                    dispatchBarcode(barcode)
                    return
                }
            }
        }

        // All four corners must fall inside, edges included, so a code that only partly overlaps
        // is rejected. With a scan rect of 440..840, a corner at x 840 passes and one at 841
        // fails.
        private fun isInsideRect(codeRect: Rect, scanRect: Rect, rotation: Int): Boolean {
            val corners = getCornerPoints(codeRect, rotation)
            return corners.all { point ->
                point.x in scanRect.left..scanRect.right && point.y in scanRect.top..scanRect.bottom
            }
        }

        // For 90 and 270 the x and y values are swapped so the corners use the same axes as the
        // rect from computeScanRect. The 180 case yields the same four points as the default case
        // in a different order, which isInsideRect ignores.
        private fun getCornerPoints(rect: Rect, rotation: Int): List<Point> = when (rotation) {
            // For rect (100, 200, 300, 400), this gives (200,300), (400,300), (400,100) and
            // (200,100).
            90 -> listOf(
                Point(rect.top, rect.right), Point(rect.bottom, rect.right),
                Point(rect.bottom, rect.left), Point(rect.top, rect.left)
            )
            180 -> listOf(
                Point(rect.right, rect.bottom), Point(rect.left, rect.bottom),
                Point(rect.left, rect.top), Point(rect.right, rect.top)
            )
            270 -> listOf(
                Point(rect.bottom, rect.left), Point(rect.top, rect.left),
                Point(rect.top, rect.right), Point(rect.bottom, rect.right)
            )
            else -> listOf(
                Point(rect.left, rect.top), Point(rect.right, rect.top),
                Point(rect.right, rect.bottom), Point(rect.left, rect.bottom)
            )
        }

        private fun logBarcodeError(e: Exception) {
            Log.e("SCAN_ACTION", "Barcode scan failed: ${e.message}")
        }

        // The task result is ignored; this is the only place the proxy is closed once the ML Kit
        // task has started.
        private fun closeProxyOnComplete(imageProxy: ImageProxy, @Suppress("UNUSED_PARAMETER") task: Any) {
            imageProxy.close()
        }
    }

    /**
     * The latch check comes before any routing, so a second result that arrives before finish
     * takes effect does nothing. Types other than URL and WiFi, including plain text and product
     * codes, go to the text page.
     */
    private fun dispatchBarcode(barcode: Barcode) {
        if (!scanEnabled) return
        scanEnabled = false
        when (barcode.valueType) {
            Barcode.TYPE_URL -> handleUrlBarcode(barcode)
            Barcode.TYPE_WIFI -> handleWifiBarcode(barcode)
            else -> handleTextBarcode(barcode)
        }
    }

    private fun handleUrlBarcode(barcode: Barcode) {
        // When the URL payload or its string is null, no page opens, and camera scanning stays
        // stopped because the latch is already cleared.
        barcode.url?.url?.let { openResultPage("url", it, isBar = false) }
    }

    private fun handleWifiBarcode(barcode: Barcode) {
        // Missing WiFi fields become empty strings, and a missing encryption type becomes 0 before
        // it is mapped to a label.
        val ssid = barcode.wifi?.ssid.orEmpty()
        val password = barcode.wifi?.password.orEmpty()
        val type = wifiEncryptionName(barcode.wifi?.encryptionType ?: 0)
        startActivity(Intent(this@ScanActivity, ScanResultActivity::class.java).apply {
            putExtra("scan_type", "wifi")
            putExtra("ssid", ssid)
            putExtra("password", password)
            putExtra("type", type)
        })
        finish()
    }

    private fun handleTextBarcode(barcode: Barcode) {
        // isBar is read from the barcode button's selected state, which initIntentArgs and
        // updateTypeSelection keep in step with scanType.
        barcode.rawValue?.let { openResultPage("txt", it, findViewById<TextView>(R.id.btnBarcode).isSelected) }
    }

    private fun RectF.toRect(): Rect = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

    // Keeps QR codes in QR mode, everything else in barcode mode, and all codes otherwise
    private fun filterBarcodesByType(barcodes: List<Barcode>): List<Barcode> = barcodes.filter {
        // Only the album path calls this; camera results are limited by the formats the chosen
        // client is built with.
        when (scanType) {
            1 -> it.format == Barcode.FORMAT_QR_CODE
            2 -> it.format != Barcode.FORMAT_QR_CODE
            else -> true
        }
    }

    /**
     * Three known encryption types get labels; any other value yields "NONE".
     */
    private fun wifiEncryptionName(type: Int): String = when (type) {
        Barcode.WiFi.TYPE_OPEN -> "开放"
        Barcode.WiFi.TYPE_WPA -> "WPA加密"
        Barcode.WiFi.TYPE_WEP -> "WEP加密"
        else -> "NONE"
    }

    private fun openResultPage(type: String, content: String, isBar: Boolean = false) {
        startActivity(Intent(this@ScanActivity, ScanResultActivity::class.java).apply {
            putExtra("scan_type", type)
            putExtra("scan_content", content)
            putExtra("isBar", isBar)
        })
        // Finishing here means going back from the result page does not return to this scanner.
        finish()
    }

    private fun openImageTypePicker() {
        // ImageTypeScanActivity is started from the callback passed to requestPermissions, and
        // REQUEST_ALBUM lets onActivityResult pick out its result.
        requestPermissions(this, writeStoragePermissions, 5) {
            startActivityForResult(
                Intent(this@ScanActivity, ImageTypeScanActivity::class.java), REQUEST_ALBUM
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one with no data Uri is ignored without any message.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            data?.data?.let { processAlbumImage(it) }
        }
    }

    private fun processAlbumImage(uri: Uri) {
        // The image is decoded from the Uri on the IO dispatcher; scanning and toasts switch back
        // to the main thread. lifecycleScope cancels the work if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val inputImage = InputImage.fromFilePath(this@ScanActivity, uri)
                withContext(Dispatchers.Main) {
                    scanImage(inputImage)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@ScanActivity, "图片处理失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun scanImage(inputImage: InputImage) {
        // There is no ImageProxy here, so no complete listener is needed; failures are only
        // logged, and no toast is shown.
        currentScanner().process(inputImage)
            .addOnSuccessListener { barcodes -> onBarcodesScanned(barcodes) }
            .addOnFailureListener { e -> logScanError(e) }
    }

    private fun currentScanner(): BarcodeScanner = when (scanType) {
        1 -> qrCodeScanner
        2 -> barcodeScanner
        else -> qrCodeScanner
    }

    private fun onBarcodesScanned(barcodes: List<Barcode>) {
        val filtered = filterBarcodesByType(barcodes)
        // Only the first matching code is dispatched; when none match, the toast wording depends
        // on the mode.
        if (filtered.isNotEmpty()) dispatchBarcode(filtered[0]) else showNoResultToast()
    }

    private fun logScanError(e: Exception) {
        Log.e("SCAN_ACTION", "识别失败", e)
    }

    private fun showNoResultToast() {
        val message = when (scanType) {
            1 -> "未发现二维码"
            2 -> "未发现条形码"
            else -> "未发现可识别的码"
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The camera unbinds through the lifecycle; the analysis thread and the scanners are
        // released here.
        analysisExecutor.shutdown()
        qrCodeScanner.close()
        barcodeScanner.close()
    }

    override fun getLayoutId(): Int = R.layout.activity_scan

    companion object {
        /**
         * These are the targets that calculateAspectRatio compares the screen's long-to-short
         * ratio against.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        private const val REQUEST_ALBUM = 1000
    }
}

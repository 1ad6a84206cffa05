/*
 * Draws a viewfinder overlay: a translucent mask outside a square, four stroked corner marks on
 * the square, and a bitmap line that sweeps down it in a loop. onSizeChanged computes the square
 * into frame and starts the animator. Each animator tick turns progress into scanY and
 * invalidates, and onDraw paints everything from frame and scanY. animationStarted stops a double
 * start, and detaching cancels the animator and recycles the bitmap, which a later attach decodes
 * again.
 */
package com.dalvarix.qrcode.quick.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.dalvarix.qrcode.quick.R

class ScanFrameView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // Constants
    private val cornerColor = Color.parseColor("#FF01998A")

    private val cornerLength = 60f

    private val cornerWidth = 8f

    // Half of the corner stroke width
    private val cornerInset = cornerWidth / 2

    // Paint objects
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Scanning area rectangle
    private var frame = RectF()

    // Scanner line animation
    private val scanAnimator: ValueAnimator
    private var scanY = 0f
    private var animationStarted = false

    // Scan line bitmap resource
    private var scanLineBitmap: Bitmap = BitmapFactory.decodeResource(
        resources, R.mipmap.scan_line
    )

    // Paint for the scan line bitmap
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 255 // Full opacity
    }

    init {
        // Initialize animator
        scanAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // One 0-to-1 pass lasts 3000 ms at even speed and restarts at the top, so the line
            // moves frame.height()/3000 pixels per millisecond.
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            addUpdateListener { animator -> updateScanLine(animator) }
        }

        // Set up paint properties
        maskPaint.apply {
            color = Color.parseColor("#80000000") // Semi-transparent black
            style = Paint.Style.FILL
        }

        cornerPaint.apply {
            color = cornerColor
            style = Paint.Style.STROKE
            strokeWidth = cornerWidth
            strokeCap = Paint.Cap.BUTT
        }
    }

    // Moves the scan line with the animation progress
    private fun updateScanLine(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        // Progress maps linearly onto the frame: with top 200 and height 500, progress 0.4 gives
        // scanY 400. Because frame is read on every tick, a resize moves the sweep without
        // restarting the animator.
        scanY = frame.top + (frame.height() * value)
        invalidate()
    }

    // Frame rect expanded by half the corner stroke width
    fun getFrameRect(): RectF {
        // Returns a new RectF on each call, so callers can change it without moving frame; its
        // edges match the mask's cut-out and the corner strokes' outer edge.
        return RectF(
            frame.left - cornerInset,
            frame.top - cornerInset,
            frame.right + cornerInset,
            frame.bottom + cornerInset
        )
    }

    // A view attached again after a detach reloads the recycled line and restarts the animation;
    // its size may not change, so onSizeChanged need not run again.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (scanLineBitmap.isRecycled) {
            scanLineBitmap = BitmapFactory.decodeResource(resources, R.mipmap.scan_line)
        }
        // width > 0 shows that an earlier layout happened; on a first attach the size is still 0,
        // and onSizeChanged starts the animator instead.
        if (!animationStarted && width > 0) {
            animationStarted = true
            scanAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 基本的清理工作
        scanAnimator.cancel()
        animationStarted = false
        scanLineBitmap.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // The four mask rectangles tile the view around the expanded frame without overlap: top
        // and bottom span the full width, and left and right fill only the band between them.
        super.onDraw(canvas)

        // Top mask area
        canvas.drawRect(
            0f, 0f, width.toFloat(), frame.top - cornerInset, maskPaint
        )

        // Left mask area
        canvas.drawRect(
            0f,
            frame.top - cornerInset,
            frame.left - cornerInset,
            frame.bottom + cornerInset,
            maskPaint
        )

        // Right mask area
        canvas.drawRect(
            frame.right + cornerInset,
            frame.top - cornerInset,
            width.toFloat(),
            frame.bottom + cornerInset,
            maskPaint
        )

        // Bottom mask area
        canvas.drawRect(
            0f, frame.bottom + cornerInset, width.toFloat(), height.toFloat(), maskPaint
        )

        // Corner indicators
        drawCorners(canvas)

        // Scan line
        val scaledHeight = scanLineBitmap.height.toFloat()
        // The bitmap is stretched to the frame width but keeps its own height, centered on scanY,
        // so at either end of the sweep half of it lies outside the frame.
        val lineWidth = frame.width()
        val lineRect = RectF(
            frame.left, scanY - (scaledHeight / 2), frame.left + lineWidth, scanY + (scaledHeight / 2)
        )
        canvas.drawBitmap(scanLineBitmap, null, lineRect, bitmapPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The square is 70% of the smaller side, centered horizontally and set above center. For
        // example, a 1000x2000 view gives size 700, left 150 and top 520, then an inset of 4 on
        // each side gives frame 154,524 to 846,1216.
        val size = (minOf(w, h) * 0.7f).toInt()
        val left = (w - size) / 2f
        val top = (h - size) / 2.5f
        frame.set(
            left + cornerInset,
            top + cornerInset,
            left + size - cornerInset,
            top + size - cornerInset
        )

        if (!animationStarted) {
            animationStarted = true
            scanAnimator.start()
        }
    }

    /**
     * Each corner is one open two-segment path. BUTT caps end each arm exactly at cornerLength,
     * and the stroke is centered on frame, so its outer half reaches the expanded rect.
     */
    fun drawCorners(canvas: Canvas) {
        // Top-left corner
        val tlPath = Path().apply {
            moveTo(frame.left, frame.top + cornerLength)
            lineTo(frame.left, frame.top)
            lineTo(frame.left + cornerLength, frame.top)
        }
        canvas.drawPath(tlPath, cornerPaint)

        // Top-right corner
        val trPath = Path().apply {
            moveTo(frame.right - cornerLength, frame.top)
            lineTo(frame.right, frame.top)
            lineTo(frame.right, frame.top + cornerLength)
        }
        canvas.drawPath(trPath, cornerPaint)

        // Bottom-left corner
        val blPath = Path().apply {
            moveTo(frame.left, frame.bottom - cornerLength)
            lineTo(frame.left, frame.bottom)
            lineTo(frame.left + cornerLength, frame.bottom)
        }
        canvas.drawPath(blPath, cornerPaint)

        // Bottom-right corner
        val brPath = Path().apply {
            moveTo(frame.right - cornerLength, frame.bottom)
            lineTo(frame.right, frame.bottom)
            lineTo(frame.right, frame.bottom - cornerLength)
        }
        canvas.drawPath(brPath, cornerPaint)
    }

}

// Stand-in for com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler (PinchToZoom library, not served here):
// a touch listener that zooms an ImageView with two fingers and pans it with one, through its image matrix.
package com.bogdwellers.pinchtozoom

import android.content.Context
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView

class ImageMatrixTouchHandler(context: Context) : View.OnTouchListener {

    private val matrix = Matrix()
    private var imageView: ImageView? = null
    private var startScale = 1f
    private var currentScale = 1f
    private var lastX = 0f
    private var lastY = 0f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val wanted = (currentScale * detector.scaleFactor).coerceIn(startScale, startScale * MAX_ZOOM)
            val factor = wanted / currentScale
            currentScale = wanted
            matrix.postScale(factor, factor, detector.focusX, detector.focusY)
            imageView?.imageMatrix = matrix
            return true
        }
    })

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val image = view as? ImageView ?: return false
        if (image !== imageView) {
            // Start from what the view shows now, so the first touch does not move the image.
            imageView = image
            matrix.set(image.imageMatrix)
            val values = FloatArray(9)
            matrix.getValues(values)
            startScale = values[Matrix.MSCALE_X]
            currentScale = startScale
            image.scaleType = ImageView.ScaleType.MATRIX
            image.imageMatrix = matrix
        }
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(activePointerId)
                if (index >= 0 && !scaleDetector.isInProgress) {
                    matrix.postTranslate(event.getX(index) - lastX, event.getY(index) - lastY)
                    image.imageMatrix = matrix
                }
                if (index >= 0) {
                    lastX = event.getX(index)
                    lastY = event.getY(index)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.getPointerId(event.actionIndex) == activePointerId) {
                    val other = if (event.actionIndex == 0) 1 else 0
                    activePointerId = event.getPointerId(other)
                    lastX = event.getX(other)
                    lastY = event.getY(other)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> activePointerId = MotionEvent.INVALID_POINTER_ID
        }
        return true
    }

    private companion object {
        const val MAX_ZOOM = 4f
    }
}

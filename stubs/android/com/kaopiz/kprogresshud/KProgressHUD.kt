// Stand-in for com.kaopiz.kprogresshud.KProgressHUD (KProgressHUD library, not served here):
// a dialog with a spinning ProgressBar over a dimmed screen.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Each show() call while nothing is showing builds a new Dialog with a framework large ProgressBar
 * in a rounded, translucent black box, centered over a window dimmed by the stored amount. That
 * amount is 0 unless set, so there is no dim. The setters only store values, except
 * setCancellable, which also updates a dialog that is already made.
 */
class KProgressHUD(private val context: Context?) {

    enum class Style { SPIN_INDETERMINATE }

    private var style = Style.SPIN_INDETERMINATE
    private var cancellable = true
    private var animationSpeed = 1
    private var dimAmount = 0f
    private var dialog: Dialog? = null

    fun setStyle(style: Style): KProgressHUD {
        this.style = style
        return this
    }

    fun setCancellable(isCancellable: Boolean): KProgressHUD {
        cancellable = isCancellable
        dialog?.setCancelable(isCancellable)
        return this
    }

    /** Turns per second of the spinner on top of its own animation; 1 is the normal speed. */
    fun setAnimationSpeed(scale: Int): KProgressHUD {
        animationSpeed = scale
        return this
    }

    fun setDimAmount(dimAmount: Float): KProgressHUD {
        this.dimAmount = dimAmount
        return this
    }

    fun show(): KProgressHUD {
        if (dialog?.isShowing == true) return this
        val hudDialog = Dialog(context!!)
        val density = context.resources.displayMetrics.density
        val spinner = ProgressBar(context, null, android.R.attr.progressBarStyleLarge)
        spinner.isIndeterminate = true
        if (animationSpeed > 1) {
            val rotation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotation.duration = 1000L / (animationSpeed - 1)
            rotation.interpolator = LinearInterpolator()
            rotation.repeatCount = Animation.INFINITE
            spinner.startAnimation(rotation)
        }
        val box = FrameLayout(context)
        val padding = (20 * density).toInt()
        box.setPadding(padding, padding, padding, padding)
        box.background = GradientDrawable().apply {
            setColor(Color.parseColor("#b0000000"))
            cornerRadius = 10 * density
        }
        box.addView(spinner, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        hudDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        hudDialog.setContentView(box)
        hudDialog.setCancelable(cancellable)
        hudDialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(dimAmount)
            window.setGravity(Gravity.CENTER)
        }
        dialog = hudDialog
        hudDialog.show()
        return this
    }

    fun dismiss() {
        val hudDialog = dialog ?: return
        if (hudDialog.isShowing) hudDialog.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context?): KProgressHUD = KProgressHUD(context)
    }
}

// Stand-in for com.kodmap.app.library.constant.ScaleType (KM Popup Image Slider library, not served here):
// how the slider shows each image.
package com.kodmap.app.library.constant

import android.widget.ImageView

enum class ScaleType(val imageScaleType: ImageView.ScaleType) {
    FIT_CENTER(ImageView.ScaleType.FIT_CENTER)
}

// Stand-in for com.kodmap.app.library.PopopDialogBuilder (KM Popup Image Slider library, not served here):
// builds a full-screen dialog that pages the given images (ViewPager), with an optional thumbnail strip,
// optional pinch-zoom, and a close button in its header that dismisses it.
package com.kodmap.app.library

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.kodmap.app.library.constant.ScaleType
import com.squareup.picasso.Picasso

/**
 * build() makes a new dialog with no title that fills the window. It has a header whose close
 * image dismisses it, and a ViewPager of Picasso-loaded images from the copy setList took. When
 * showThumbSlider is on, it adds a scrolling strip of 64 dp thumbnails; tapping one moves the
 * pager to that page. Resource ids left at 0 count as unset, so the dialog and header get no
 * background color and the close image uses the framework clear icon.
 */
class PopopDialogBuilder(private val context: Context) {

    private var list: List<String> = emptyList()
    private var headerBackgroundColor = 0
    private var dialogBackgroundColor = 0
    private var closeDrawable = 0
    private var dialogStyle = 0
    private var showThumbSlider = false
    private var scaleType = ScaleType.FIT_CENTER
    private var selectorIndicator = 0
    private var isZoomable = false

    fun setList(list: List<String>): PopopDialogBuilder {
        this.list = ArrayList(list)
        return this
    }

    fun setHeaderBackgroundColor(colorRes: Int): PopopDialogBuilder {
        headerBackgroundColor = colorRes
        return this
    }

    fun setDialogBackgroundColor(colorRes: Int): PopopDialogBuilder {
        dialogBackgroundColor = colorRes
        return this
    }

    fun setCloseDrawable(drawableRes: Int): PopopDialogBuilder {
        closeDrawable = drawableRes
        return this
    }

    fun setDialogStyle(styleRes: Int): PopopDialogBuilder {
        dialogStyle = styleRes
        return this
    }

    fun showThumbSlider(show: Boolean): PopopDialogBuilder {
        showThumbSlider = show
        return this
    }

    fun setSliderImageScaleType(scaleType: ScaleType): PopopDialogBuilder {
        this.scaleType = scaleType
        return this
    }

    fun setSelectorIndicator(drawableRes: Int): PopopDialogBuilder {
        selectorIndicator = drawableRes
        return this
    }

    fun setIsZoomable(zoomable: Boolean): PopopDialogBuilder {
        isZoomable = zoomable
        return this
    }

    fun build(): Dialog {
        val dialog = if (dialogStyle != 0) Dialog(context, dialogStyle) else Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        if (dialogBackgroundColor != 0) root.setBackgroundColor(ContextCompat.getColor(context, dialogBackgroundColor))

        val header = FrameLayout(context)
        if (headerBackgroundColor != 0) header.setBackgroundColor(ContextCompat.getColor(context, headerBackgroundColor))
        val close = ImageView(context)
        if (closeDrawable != 0) close.setImageResource(closeDrawable) else close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        val closePadding = (12 * density).toInt()
        close.setPadding(closePadding, closePadding, closePadding, closePadding)
        close.setOnClickListener { dialog.dismiss() }
        header.addView(close, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        root.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val pager = ViewPager(context)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = list.size

            override fun isViewFromObject(view: View, page: Any): Boolean = view === page

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.scaleType = scaleType.imageScaleType
                if (isZoomable) image.setOnTouchListener(ImageMatrixTouchHandler(container.context))
                container.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                Picasso.get().load(list[position]).into(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
                container.removeView(page as View)
            }
        }
        root.addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        if (showThumbSlider) {
            val thumbSize = (64 * density).toInt()
            val thumbPadding = (3 * density).toInt()
            val strip = LinearLayout(context)
            strip.orientation = LinearLayout.HORIZONTAL
            val thumbs = list.mapIndexed { index, url ->
                val thumb = ImageView(context)
                thumb.scaleType = ImageView.ScaleType.CENTER_CROP
                thumb.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding)
                thumb.setOnClickListener { pager.currentItem = index }
                strip.addView(thumb, LinearLayout.LayoutParams(thumbSize, thumbSize))
                Picasso.get().load(url).into(thumb)
                thumb
            }
            // The thumbnail of the page on screen carries the selector drawable.
            val markSelected = { selected: Int ->
                thumbs.forEachIndexed { index, thumb ->
                    if (index == selected && selectorIndicator != 0) thumb.setBackgroundResource(selectorIndicator)
                    else thumb.background = null
                }
            }
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = markSelected(position)
            })
            // Page 0 is marked before any swipe; while selectorIndicator is 0, no thumbnail ever
            // gets a background.
            markSelected(0)
            val scroller = HorizontalScrollView(context)
            scroller.addView(strip)
            root.addView(scroller, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        dialog.setContentView(root)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }
}

// Stand-in for com.custom.sliderimage.logic.SliderImage (SliderImage library, not served here):
// a ViewPager of images loaded with Picasso, one page per URL, with a CircleIndicator (id R.id.indicator) below them.
package com.custom.sliderimage.logic

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.squareup.picasso.Picasso
import me.relex.circleindicator.CircleIndicator

class SliderImage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val pager = ViewPager(context)
    private val indicator = CircleIndicator(context)
    private val adapter = ImagePagerAdapter()

    /** The image URLs, one page each. */
    var items: List<String> = emptyList()
        @JvmName("items") set(value) {
            field = ArrayList(value)
            adapter.notifyDataSetChanged()
        }

    init {
        indicator.id = com.norvazo.obvavik.R.id.indicator
        pager.adapter = adapter
        indicator.setViewPager(pager)
        adapter.registerDataSetObserver(indicator.dataSetObserver)
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val indicatorHeight = (24 * resources.displayMetrics.density).toInt()
        addView(indicator, LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.BOTTOM))
    }

    fun setItems(items: List<String>) {
        this.items = items
    }

    private inner class ImagePagerAdapter : PagerAdapter() {
        override fun getCount(): Int = items.size

        override fun isViewFromObject(view: View, page: Any): Boolean = view === page

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            container.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            Picasso.get().load(items[position]).into(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
            container.removeView(page as View)
        }

        // Pages are rebuilt when the list changes.
        override fun getItemPosition(page: Any): Int = POSITION_NONE
    }
}

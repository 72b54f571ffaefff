package obvavik.mbinfoways.com.obvavik.Activity

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

class FontFitTextView : TextView {

    private var testPaint: Paint? = null

    /**
     * Smallest size the text may be shrunk to
     */
    var minTextSize: Float = 0.toFloat()
        private set

    /**
     * Size the text starts from before shrinking
     */
    var maxTextSize: Float = 0.toFloat()
        private set

    constructor(context: Context) : super(context) {
        initialise()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialise()
    }

    private fun initialise() {
        testPaint = Paint()
        testPaint!!.set(this.paint)
        //max size defaults to the initially specified text size unless it is too small
        maxTextSize = this.textSize
        if (maxTextSize < 11)
            maxTextSize = 20.0f
        minTextSize = 10.0f
    }

    /* Re size the font so the specified text fits in the text box
    * assuming the text box is the specified width.
    */
    private fun refitText(text: String, textWidth: Int) {
        if (textWidth > 0) {
            val availableWidth = textWidth - this.paddingLeft - this.paddingRight
            var trySize = maxTextSize
            testPaint!!.textSize = trySize
            while (trySize > minTextSize && testPaint!!.measureText(text) > availableWidth) {
                trySize -= 1.0f
                if (trySize <= minTextSize) {//text shouldn't be too small
                    trySize = minTextSize
                    break
                }
                testPaint!!.textSize = trySize
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize)
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        refitText(text.toString(), this.width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != oldw) {
            refitText(this.text.toString(), w)
        }
    }

    /**
     * sets the min size of the text
     */
    fun setMinTextSize(minTextSize: Int) {
        this.minTextSize = minTextSize.toFloat()
    }

    /**
     * sets the max size of the text
     */
    fun setMaxTextSize(maxTextSize: Int) {
        this.maxTextSize = maxTextSize.toFloat()
    }
}

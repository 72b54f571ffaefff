/*
 * Shows the image whose address arrives in the imageURL extra, lets the user pinch to zoom it, and
 * closes when the close button is pressed.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.norvazo.obvavik.R
import com.squareup.picasso.Picasso

class ImageViewZoomActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view_zoom)

        val getimageUri=intent.getStringExtra("imageURL")
        Picasso.get()
                .load(getimageUri)
                .placeholder(R.drawable.ic_placeholder)
                .into(findViewById<ImageView>(R.id.imgZoom))

        val imageView = findViewById<ImageView>(R.id.imgZoom)
        // ImageMatrixTouchHandler takes over the ImageView's touches and adjusts its image matrix,
        // which drives the pinch-to-zoom.
        val touchHandler = ImageMatrixTouchHandler(this)
        imageView.setOnTouchListener(touchHandler)

        val imageButtonClose=findViewById<ImageButton>(R.id.ib_close)
        imageButtonClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Finishing returns to the screen that opened the image.
                finish()

            }
        })
    }
}

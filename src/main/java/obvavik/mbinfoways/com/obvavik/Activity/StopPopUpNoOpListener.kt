/*
 * Does nothing on click; the dialog's button closes the dialog by itself.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.DialogInterface

object StopPopUpNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

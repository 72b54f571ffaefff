/*
 * Does nothing on No; the dialog's own button handling closes it.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.DialogInterface

object CancelNoClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

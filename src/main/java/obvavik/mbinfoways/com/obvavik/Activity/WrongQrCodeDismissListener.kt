/*
 * Dismisses the clicked dialog; the non-null assertion throws if the dialog is null.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.DialogInterface

object WrongQrCodeDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}

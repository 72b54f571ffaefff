/*
 * On Yes in the cancel dialog, calls the activity's put_clocking_transactionStartAPICall with
 * "CANCEL", reaching the activity through the listener that built the dialog.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.content.DialogInterface

class CancelYesClickListener(private val listener: CancelButtonClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        listener.activity.put_clocking_transactionStartAPICall("CANCEL")
    }
}

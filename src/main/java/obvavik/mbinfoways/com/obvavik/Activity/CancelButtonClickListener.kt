/*
 * Asks the user to confirm a cancel with a Yes/No dialog. Yes passes this listener to
 * CancelYesClickListener, which reaches the activity through it, and No does nothing.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.support.v7.app.AlertDialog
import android.view.View

class CancelButtonClickListener(val activity: PatrolPointListActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle("OBVAVIK")
        alertDialogBuilder.setMessage("Are you sure you want to Cancel?")
        alertDialogBuilder.setPositiveButton("Yes", CancelYesClickListener(this))
        alertDialogBuilder.setNegativeButton("No", CancelNoClickListener)
        alertDialogBuilder.show()
    }
}

/*
 * Dismisses the AlertDialog given at construction whenever the view this listener is attached to
 * is clicked.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.support.v7.app.AlertDialog
import android.view.View

class ShowAlertForLocationDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

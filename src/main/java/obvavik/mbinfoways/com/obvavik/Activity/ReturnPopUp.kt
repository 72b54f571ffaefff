/*
 * Bundles a network-status flag with a dialog and its retry button.
 */
package obvavik.mbinfoways.com.obvavik.Activity

import android.app.AlertDialog
import android.widget.Button

data class ReturnPopUp(
        val statusOfNetWork: Boolean,
        val button: Button,
        val alertDialog: AlertDialog
)

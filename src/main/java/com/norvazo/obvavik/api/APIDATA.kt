/*
 * Gathers app-wide network settings, user messages, API path constants and loading-indicator
 * helpers for screens. The loader helpers share one mutable slot, progressDialog: each Activity,
 * Fragment or Context showLoader creates a new HUD, shows it and stores it there, and the dismiss
 * helpers later dismiss whatever that slot holds. A show call must therefore come before the
 * no-argument dismissLoader, and only the most recent HUD stays reachable. showLoaderInFragment
 * stands apart, returning its HUD to the caller without touching the slot. The @JvmName wrappers
 * give argument-taking forms of the same extensions.
 */
package com.norvazo.obvavik.api

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.kaopiz.kprogresshud.KProgressHUD

const val BASEURL = "https://www.portal.example/"
const val IMAGEBASEURL = "https://www.portal.example/"

const val ACCEPT_TYPE = "application/vnd.thepediatricnetwork.v1+json"
const val CONTENT_TYPE = "application/json"

const val TIMEOUT_CONNECTION: Int = 5
const val TIMEOUT_READ: Int = 5

/**
 * User-facing validation messages shown when phone or OTP input is rejected.
 */
const val Enter_Valid_Phone_Number = "Please Enter Valid Phone Number"
const val Enter_OTP = "Please Enter OTP"
const val Enter_Valid_OTP = "Please Enter Valid OTP"

/**
 * Shared by every showLoader variant and both dismiss helpers; each show overwrites it, so an
 * earlier HUD that was never dismissed can no longer be reached through here.
 */
var progressDialog: KProgressHUD? = null

/**
 * Returns true only when an active network exists and reports itself connected; a device with no
 * active network yields false rather than an error.
 */
fun VERIFYAVAILABLENETWORKWITHOUTIMAGE(activity: AppCompatActivity): Boolean {
    val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    // The comparison with true turns a null activeNetwork into false, since null == true is false.
    val isConnected: Boolean = activeNetwork?.isConnected == true
    return isConnected
}

/**
 * The only variant that sets a style, speed and dim amount; the Fragment and Context versions keep
 * the library defaults and only disable cancelling.
 */
fun Activity.showLoader() {
    progressDialog = KProgressHUD.create(this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setCancellable(false)
        .setAnimationSpeed(2)
        .setDimAmount(0.5f)
        .show()
}

/**
 * Uses !!, so it throws a NullPointerException if no showLoader variant has stored a HUD yet; the
 * Context version below checks for null instead.
 */
fun dismissLoader() {
    progressDialog!!.dismiss()
}

/**
 * The HUD is shown before setCancellable(false) is applied, and it is not stored in
 * progressDialog, so the caller must keep and dismiss the returned instance itself.
 */
fun Fragment.showLoaderInFragment(): KProgressHUD {
    val hud = KProgressHUD.create(this.context)
    hud.show()
    hud.setCancellable(false)
    return hud
}


fun Fragment.showLoader() {
    // Built from the fragment's context and stored in the shared slot, so the dismiss helpers
    // close it.
    progressDialog = KProgressHUD.create(this.context)
    progressDialog!!.setCancellable(false)
    progressDialog!!.show()
}

fun Context.showLoader() {
    progressDialog = KProgressHUD.create(this)
    progressDialog!!.setCancellable(false)
    progressDialog!!.show()
}

/**
 * Does nothing when no loader was ever shown. The slot is not cleared after dismissing, so a later
 * call dismisses the same old HUD again.
 */
fun Context.dismissLoader() {
    if (progressDialog != null) {
        progressDialog!!.dismiss()
    }
}


/**
 * The loader helpers in the form the screens call them, with the screen or its context as argument.
 */
@JvmName("showLoaderFor") fun showLoader(instance: Activity) = instance.showLoader()
@JvmName("showLoaderIn") fun showLoader(context: Context) = context.showLoader()
@JvmName("showLoaderOver") fun showLoader(fragment: Fragment) = fragment.showLoader()
/**
 * Activity has no dismissLoader extension here, so this resolves to Context.dismissLoader and
 * takes its null-checked path.
 */
@JvmName("dismissLoaderFor") fun dismissLoader(instance: Activity) = instance.dismissLoader()
@JvmName("dismissLoaderIn") fun dismissLoader(context: Context) = context.dismissLoader()
@JvmName("showLoaderInFragmentOf") fun showLoaderInFragment(fragment: Fragment) = fragment.showLoaderInFragment()

/**
 * Relative API paths, each beginning with /api/.
 */
const val sosignup1 = "/api/sosignup1"
const val sosignup2 = "/api/sosignup2"
const val sologin = "/api/sologin"
const val get_occurrence_subject = "/api/get_occurrence_subject"
const val upload_nric_card = "/api/upload_nric_card"
const val get_country_list = "/api/get_country_list"
const val get_district = "/api/get_district"
const val put_user_profile = "/api/put_user_profile"
const val get_user_profile = "/api/get_user_profile"
const val profile_photo_with_name = "/api/profile_photo_with_name"
const val get_site_qrcode = "/api/get_site_qrcode"
const val put_occurrence_book = "/api/put_occurrence_book"
const val get_site_details = "/api/get_site_details"
const val put_incident_report = "/api/put_incident_report"
const val get_bank_details = "/api/get_bank_details"
const val put_bank_details = "/api/put_bank_details"
const val upload_plrd_card = "/api/upload_plrd_card"
const val get_emp_ket = "/api/get_emp_ket"
const val get_public_holiday="/api/get_public_holiday"
const val get_rest_day="/api/get_rest_day"
const val get_leave_type="/api/get_leave_type"
const val put_apply_leave="/api/put_apply_leave"
const val get_leave_entitlement="/api/get_leave_entitlement"
const val get_handbook="/api/get_handbook"
const val get_payslip="/api/get_payslip"
const val get_cert="/api/get_cert"
const val get_id_cards="/api/get_id_cards"
const val get_schedule_list="/api/get_schedule_list"
const val get_site_listing="/api/get_site_listing"
const val get_route_list="/api/get_route_list"
const val get_occurrence_book="/api/get_occurrence_book"
const val get_incident_type="/api/get_incident_type"
const val tonesettings="/api/tonesettings"
const val gettonesettings="/api/gettonesettings"
const val soreadmsg="/api/soreadmsg"
const val sajob_detail="/api/sajob_detail"
const val sointerested="/api/sointerested"
const val socardactive="/api/socardactive"
const val sogetmsg="/api/sogetmsg"
const val get_clocking_tags = "/api/get_clocking_tags"
const val put_clocking_transaction = "/api/put_clocking_transaction"
const val check_attendance_signin = "/api/check_attendance_signin"
const val get_vms_qrcode_info = "/api/get_vms_qrcode_info"
const val get_vms_purpose_list = "/api/get_vms_purpose_list"
const val get_vms_visitor_pass = "/api/get_vms_visitor_pass"
const val put_vms_ipass = "/api/put_vms_ipass"
const val put_vms_retpass = "/api/put_vms_retpass"
const val put_vms_display = "/api/put_vms_display"
const val get_companylist = "/api/get_companylist"
const val get_course_list = "/api/get_course_list"
const val get_course_video = "/api/get_course_video"
const val get_course_slides = "/api/get_course_slides"
const val get_course_questions = "/api/get_course_questions"
/**
 * The constant name differs from its path, which is put_results.
 */
const val exam_photo_upload = "/api/put_results"
const val get_obvavik_id = "/api/get_obvavik_id"
const val get_events = "/api/get_events"
const val put_vms_so_check = "/api/put_vms_so_check"
/**
 * The constant name differs from its path, which is put_obvavik_support.
 */
const val put_app_support = "/api/put_obvavik_support"
const val user_event_like = "/api/user_event_like"
const val user_event_comments = "/api/user_event_comments"
const val view_incident_report = "/api/view_incident_report"
const val view_ir_details = "/api/view_ir_details"
/**
 * The planner calls: status update, fetch, save and delete.
 */
const val update_planner_status = "/api/update_planner_status"
const val get_so_planner = "/api/get_so_planner"
const val put_so_planner = "/api/put_so_planner"
const val delete_so_planner = "/api/delete_so_planner"
const val get_deployment = "/api/get_deployment"
const val delete_occurrence = "/api/delete_occurrence"
const val get_nearby_location = "/api/get_nearby_location"
const val put_nearby_location = "/api/put_nearby_location"
const val get_attendance_alert = "/api/get_attendance_alert"
const val put_attendance = "/api/put_attendance"
const val get_attendance_login = "/api/get_attendance_login"
const val get_sop_category = "/api/get_sop_category"
const val get_sop_details = "/api/get_sop_details"

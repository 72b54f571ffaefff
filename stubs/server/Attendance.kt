// Part of the stand-in server (see StubServer.kt): selfie attendance. The guard-house QR code names a site of the
// company; put_attendance stores a sign-in or sign-out with its selfie in store.attendance (which
// check_attendance_signin reads); get_attendance_alert lists a month's attendance computed from those records.
package stubs.server

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Attendance(private val store: Store) : Area {
    private val timeFormat = SimpleDateFormat("d/M/yyyy H:mm", Locale.US)

    init {
        // Past records of the seed file, in the order they happened (each company's last one a sign-out).
        for (r in store.part("attendance").getAsJsonArray("records") ?: com.google.gson.JsonArray()) {
            val o = r.asJsonObject
            store.attendance.add(AttendanceRecord(o["SO_ID"].asInt, o["said"].asString, o["site_id"].asString, o["shift"].asString,
                o["sign_status"].asString, o["photo"].asString, timeFormat.parse(o["time"].asString)!!.time))
        }
    }

    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_site_qrcode" to ::siteQrcode,
        "put_attendance" to ::putAttendance,
        "get_attendance_alert" to ::attendanceAlert
    )

    private fun deployed(officer: Officer, said: String) {
        store.company(said)
        if (said !in officer.companies) throw Refused("You are not deployed with this company")
    }

    /** The site of the company whose guard-house QR code carries this value. */
    private fun siteQrcode(req: Req): Any {
        val said = req.str("said")
        deployed(store.officer(req), said)
        val site = store.sites(said).firstOrNull { it["qrcode"].asString == req.str("site_qrcode_value") }
            ?: throw Refused("This QR Code is not a guard house of this company")
        return listOf(mapOf(
            "id" to site["site_id"].asInt, "sa_id_fk" to said, "site_name" to site["site_name"].asString,
            "site_latitude" to site["latitude"].asDouble, "site_longitude" to site["longitude"].asDouble,
            "site_distance_meters" to site["site_distance_meters"].asInt, "site_gps_check" to site["site_gps_check"].asInt))
    }

    private fun putAttendance(req: Req): Any {
        val officer = store.officer(req)
        val said = req.str("said")
        deployed(officer, said)
        val site = store.site(req.str("site_id"))
        if (site["SA_ID"].asString != said) throw Refused("This site does not belong to this company")
        val shift = req.str("shift")
        if (shift != "DAY" && shift != "NIGHT") throw Refused("Please select the Day or Night shift")
        val photo = req.files["attendance_photo"] ?: throw Refused("Take Selfie Attendance, before submitting to the Company")
        val current = store.signedInSite(officer, said)
        val siteName = site["site_name"].asString
        val done = when (req.str("sign_status")) {
            "3" -> {
                if (current != null) throw Refused("You are already signed in at " + current["site_name"].asString + ", please sign out first")
                "Signed in at $siteName for the $shift shift"
            }
            "4" -> {
                if (current == null) throw Refused("You have not signed in yet")
                if (current["site_id"].asString != site["site_id"].asString) throw Refused("You are signed in at " + current["site_name"].asString + ", please sign out there")
                "Signed out from $siteName"
            }
            else -> throw Refused("Please select Sign In or Sign Out")
        }
        store.attendance.add(AttendanceRecord(officer.SO_ID, said, site["site_id"].asString, shift, req.str("sign_status"), photo))
        return mapOf("UPDATED" to done)
    }

    /** One row per sign-in of the officer at the company in the month (this year), with its sign-out when there is one. */
    private fun attendanceAlert(req: Req): Any {
        val officer = store.officer(req)
        val said = req.str("said")
        deployed(officer, said)
        val month = req.str("month").toIntOrNull()?.takeIf { it in 1..12 } ?: throw Refused("Please select a month")
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val rows = ArrayList<Map<String, Any?>>()
        var signIn: AttendanceRecord? = null
        fun close(out: AttendanceRecord?) {
            val inn = signIn ?: return
            signIn = null
            val at = Calendar.getInstance().apply { timeInMillis = inn.time }
            if (at.get(Calendar.YEAR) != year || at.get(Calendar.MONTH) + 1 != month) return
            val minutes = out?.let { (it.time - inn.time) / 60000 }
            rows.add(mapOf(
                "id" to rows.size + 1, "calendar_date" to SimpleDateFormat("d/M/yyyy", Locale.US).format(inn.time),
                "date_time_in" to SimpleDateFormat("HH:mm", Locale.US).format(inn.time),
                "date_time_out" to out?.let { SimpleDateFormat("HH:mm", Locale.US).format(it.time) },
                "duration" to (minutes?.let { "${it / 60}h ${it % 60}m" } ?: "Not signed out"),
                "emp_shift" to inn.shift, "site_name" to store.site(inn.site_id)["site_name"].asString))
        }
        for (record in store.attendance.filter { it.SO_ID == officer.SO_ID && it.said == said }) {
            if (record.sign_status == "3") { close(null); signIn = record } else if (record.sign_status == "4") close(record)
        }
        close(null)
        return rows
    }
}

// Part of the stand-in server (see StubServer.kt): visitor passes (VMS) - purposes and visitor types, registered
// visitors' QR codes for pre-filling, passes issued per site and day, security checks, returns and the visitor log.
package stubs.server

import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

class SecurityCheck(val SO_ID: Int, val siteid: String, val time: LocalDateTime)

class VisitorPass(
    val PASS_ID: Long, val VMS_ID: Int, val said: String, val siteid: String, val issuedBy: Officer,
    val nric: String, val name: String, val countryCode: String, val mobile: String, val company: String,
    val purpose: String, val type: String, val blockNo: String, val unitNo: String, val vehicleNo: String,
    val remarks: String, val photo: String, val issued: LocalDateTime
) {
    /** Null while the visitor is in (pending); set when the pass is returned. */
    var returned: LocalDateTime? = null
    val checks = ArrayList<SecurityCheck>()
}

class VisitorManagement(private val store: Store) : Area {
    private val seed = store.part("vms")
    private val purposes = seed.getAsJsonArray("purposes")?.map { it.asString } ?: emptyList()
    private val types = seed.getAsJsonArray("types")?.map { it.asString } ?: emptyList()
    private val visitors = seed.getAsJsonArray("visitors")?.map { it.asJsonObject } ?: emptyList()
    private val addresses = seed.getAsJsonObject("addresses") ?: JsonObject()
    private var nextPassId = seed.get("first_pass_id")?.asLong ?: 1L
    val passes = ArrayList<VisitorPass>()

    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_vms_purpose_list" to ::purposeList,
        "get_vms_qrcode_info" to ::qrcodeInfo,
        "put_vms_ipass" to ::issuePass,
        "get_vms_visitor_pass" to ::visitorPass,
        "put_vms_so_check" to ::securityCheck,
        "put_vms_display" to ::display,
        "put_vms_retpass" to ::returnPass
    )

    private val dayFormat = DateTimeFormatter.ofPattern("d/M/yyyy")
    private fun day(time: LocalDateTime) = time.format(dayFormat)
    private fun clock(time: LocalDateTime) = "${time.hour}:${time.minute}:${time.second}"
    private fun siteName(siteid: String) = store.site(siteid)["site_name"].asString
    private fun lasted(pass: VisitorPass): String {
        val minutes = Duration.between(pass.issued, pass.returned ?: LocalDateTime.now()).toMinutes()
        return "${minutes / 60}h ${minutes % 60}m"
    }

    private fun pass(req: Req): VisitorPass {
        val id = req.str("vms_pass_id").trim()
        return passes.firstOrNull { it.PASS_ID.toString() == id } ?: throw Refused("Not a valid visitor pass")
    }

    /** The lists sit beside data in the answer: the app's model reads Visitor_Purpose and Visitor_Type at the top. */
    private fun purposeList(req: Req): Any {
        store.officer(req)
        return TopLevel(null, mapOf(
            "Visitor_Purpose" to purposes.mapIndexed { i, title -> mapOf("ORDER" to i + 1, "TITLE_NAME" to title) },
            "Visitor_Type" to types.mapIndexed { i, title -> mapOf("ORDER" to i + 1, "TITLE_NAME" to title) }
        ))
    }

    /** A registered visitor's QR code gives the identity that pre-fills the pass form. */
    private fun qrcodeInfo(req: Req): Any {
        store.officer(req)
        val code = req.str("vms_qrcode").trim()
        val visitor = visitors.firstOrNull { it["qrcode"].asString == code } ?: throw Refused("No visitor is registered for this QR code")
        return visitor.deepCopy().apply { remove("qrcode") }
    }

    /** Issues a pass at the site where the officer is signed in; the visitor is in (pending) until the pass is returned. */
    private fun issuePass(req: Req): Any {
        val officer = store.officer(req)
        val said = req.str("said")
        val siteid = req.str("siteid")
        val site = store.signedInSite(officer, said)
        if (site == null || site["site_id"].asString != siteid) throw Refused("Please sign in at your site first")
        val name = req.str("vms_user_name").trim()
        if (name.isEmpty()) throw Refused("Please enter the visitor's name")
        val mobile = req.str("vms_mobile_number").trim()
        if (!mobile.matches(Regex("\\d{6,12}"))) throw Refused("Invalid mobile number")
        val countryCode = req.str("vms_country_code")
        if (store.array("countries").none { it.asJsonObject["country_code"].asString == countryCode }) throw Refused("Unknown country code")
        if (req.str("vms_purpose") !in purposes) throw Refused("Please choose the purpose of the visit")
        if (req.str("vms_type") !in types) throw Refused("Please choose the visitor type")
        val photo = req.files["vms_user_photo"] ?: throw Refused("Please take the visitor's photo")
        val pass = VisitorPass(nextPassId++, passes.size + 1, said, siteid, officer, req.str("vms_nric_fin").trim(), name,
            countryCode, mobile, req.str("vms_company_name").trim(), req.str("vms_purpose"), req.str("vms_type"),
            req.str("vms_block_no").trim(), req.str("vms_unit_no").trim(), req.str("vms_vehicle_no").trim(),
            req.str("vms_remarks").trim(), photo, LocalDateTime.now())
        passes.add(pass)
        return mapOf("PASS_ID" to pass.PASS_ID, "VMS_ID" to pass.VMS_ID, "DATE" to day(pass.issued), "TIME" to clock(pass.issued),
            "UPDATED" to "Visitor pass issued to $name at ${site["site_name"].asString}")
    }

    /** A scanned pass: the visitor, where they are going and who issued the pass. Returned passes are no longer valid. */
    private fun visitorPass(req: Req): Any {
        store.officer(req)
        val pass = pass(req)
        if (pass.returned != null) throw Refused("Pass ${pass.PASS_ID} has been returned")
        val address = addresses.getAsJsonObject(pass.siteid) ?: JsonObject()
        return mapOf("NAME" to pass.name, "MOBILE" to "+${pass.countryCode} ${pass.mobile}", "PHOTO" to pass.photo,
            "VEHICLE_NO" to pass.vehicleNo, "REMARKS" to pass.remarks, "BLDG_NAME" to siteName(pass.siteid),
            "BLOCK_NO" to pass.blockNo, "UNIT_NO" to pass.unitNo,
            "STREET_NAME" to (address["STREET_NAME"]?.asString ?: ""), "COUNTRY" to (address["COUNTRY"]?.asString ?: ""),
            "POSTAL_CODE" to (address["POSTAL_CODE"]?.asString ?: ""),
            "ISSUED_BY_NAME" to pass.issuedBy.name, "ISSUED_BY_MOBILE" to "+${pass.issuedBy.country_code} ${pass.issuedBy.mobile}",
            "ISSUED_BY_PHOTO" to pass.issuedBy.image)
    }

    /** Records that this officer checked a pending pass at the pass's site. */
    private fun securityCheck(req: Req): Any {
        val officer = store.officer(req)
        val pass = pass(req)
        if (pass.said != req.str("said")) throw Refused("This pass was not issued by this company")
        if (pass.siteid != req.str("siteid")) throw Refused("Pass ${pass.PASS_ID} is for ${siteName(pass.siteid)}")
        if (pass.returned != null) throw Refused("Pass ${pass.PASS_ID} has been returned")
        val check = SecurityCheck(officer.SO_ID, pass.siteid, LocalDateTime.now())
        pass.checks.add(check)
        return mapOf("UPDATED" to "Security check ${pass.checks.size} recorded for PASS ID ${pass.PASS_ID} (${pass.name}) by ${officer.name} at ${clock(check.time)}")
    }

    /**
     * The visitor log of a site. vms_status "1": every pass not yet returned, whatever its day (the return list);
     * "2" pending, "3" returned, "4" all, of the passes issued on vms_date. In the rows, vms_status is 1 while the
     * pass is out (the screens show "Issued") and 3 once it is returned.
     */
    private fun display(req: Req): Any {
        store.officer(req)
        val said = req.str("said")
        val siteid = req.str("siteid")
        if (store.site(siteid)["SA_ID"].asString != said) throw Refused("Unknown site")
        val status = req.str("vms_status")
        val date = if (status == "1") null else try {
            LocalDate.parse(req.str("vms_date").trim(), dayFormat)
        } catch (e: DateTimeParseException) {
            throw Refused("Invalid date")
        }
        val atSite = passes.filter { it.said == said && it.siteid == siteid && (date == null || it.issued.toLocalDate() == date) }
        val chosen = when (status) {
            "1", "2" -> atSite.filter { it.returned == null }
            "3" -> atSite.filter { it.returned != null }
            "4" -> atSite
            else -> throw Refused("Unknown pass status")
        }
        return chosen.map { pass ->
            val returned = pass.returned
            mapOf("pass_id" to pass.PASS_ID.toString(), "updated_by" to pass.issuedBy.name, "vms_block_no" to pass.blockNo,
                "vms_company_name" to pass.company, "vms_country_code" to pass.countryCode, "vms_date" to day(pass.issued),
                "vms_duration" to (if (returned != null) lasted(pass) else ""),
                "vms_in_date" to day(pass.issued) + " " + clock(pass.issued),
                "vms_mobile_number" to pass.mobile, "vms_name" to pass.name, "vms_nric_fin" to pass.nric,
                "vms_out_date" to returned?.let { day(it) + " " + clock(it) }, "vms_purpose" to pass.purpose,
                "vms_status" to (if (returned != null) 3 else 1), "vms_time" to clock(pass.issued),
                "vms_trans_photo" to pass.photo, "vms_unit_no" to pass.unitNo)
        }
    }

    /** vms_status "3" (a scan) or "2" (a row of the return list) returns a pass at its own site: the visitor is out, the pass leaves the pending list. */
    private fun returnPass(req: Req): Any {
        store.officer(req)
        val pass = pass(req)
        if (req.str("vms_status") != "3" && req.str("vms_status") != "2") throw Refused("Unknown pass status")
        if (pass.said != req.str("said") || pass.siteid != req.str("siteid")) throw Refused("Pass ${pass.PASS_ID} is for ${siteName(pass.siteid)}")
        if (pass.returned != null) throw Refused("Pass ${pass.PASS_ID} has already been returned")
        pass.returned = LocalDateTime.now()
        return mapOf("UPDATED" to "Pass ${pass.PASS_ID} returned by ${pass.name} after ${lasted(pass)}")
    }
}

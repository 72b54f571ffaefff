// Part of the stand-in server (see StubServer.kt): the state shared by every area, seeded from seed.json.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.util.UUID

class Officer(val SO_ID: Int, val country_code: String, val mobile: String) {
    var SECRETKEY = ""
    var name = ""
    var image = ""
    var toneplay = "sotone1.mp3"
    var fcm_token = ""
    /** SA_IDs of the companies the officer is deployed with. */
    val companies = ArrayList<String>()
}

/** One put_attendance: sign_status "3" signs in at the site, "4" signs out. */
class AttendanceRecord(val SO_ID: Int, val said: String, val site_id: String, val shift: String, val sign_status: String, val photo: String, val time: Long = System.currentTimeMillis())

class Store(val seed: JsonObject) {
    val uploads: File = Files.createTempDirectory("obvavik-uploads").toFile()
    val officers = ArrayList<Officer>()
    /** OTPs issued by sosignup1 and not yet used, by "country_code mobile". */
    val pendingOtp = HashMap<String, Long>()

    init {
        for (o in array("officers").map { it.asJsonObject }) {
            val officer = Officer(o["SO_ID"].asInt, o["country_code"].asString, o["mobile"].asString)
            officer.SECRETKEY = o["SECRETKEY"].asString
            officer.name = o["name"].asString
            officer.image = o["image"].asString
            o["companies"].asJsonArray.forEach { officer.companies.add(it.asString) }
            officers.add(officer)
        }
    }

    /** A top-level list of the seed file; an area's own seed part is `part(name)`. */
    fun array(name: String): JsonArray = seed.getAsJsonArray(name) ?: JsonArray()
    fun part(name: String): JsonObject = seed.getAsJsonObject(name) ?: JsonObject()

    fun findByPhone(countryCode: String, mobile: String) = officers.firstOrNull { it.country_code == countryCode && it.mobile == mobile }

    fun register(countryCode: String, mobile: String): Officer =
        Officer((officers.maxOfOrNull { it.SO_ID } ?: 0) + 1, countryCode, mobile).also { officers.add(it) }

    fun newSecretKey(officer: Officer): String = UUID.randomUUID().toString().replace("-", "").also { officer.SECRETKEY = it }

    /** The officer whose soid and secretkey the request carries; every call after sign-in checks the pair. */
    fun officer(req: Req): Officer =
        officers.firstOrNull { it.SO_ID.toString() == req.str("soid") && it.SECRETKEY.isNotEmpty() && it.SECRETKEY == req.str("secretkey") }
            ?: throw Refused("Invalid session, please sign in again")

    val attendance = ArrayList<AttendanceRecord>()

    fun sites(said: String): List<JsonObject> = array("sites").map { it.asJsonObject }.filter { it["SA_ID"].asString == said }
    fun site(siteId: String): JsonObject = array("sites").map { it.asJsonObject }.firstOrNull { it["site_id"].asString == siteId }
        ?: throw Refused("Unknown site")

    /** The site where the officer's last attendance record for the company is a sign-in, or null. */
    fun signedInSite(officer: Officer, said: String): JsonObject? =
        attendance.lastOrNull { it.SO_ID == officer.SO_ID && it.said == said }?.takeIf { it.sign_status == "3" }?.let { site(it.site_id) }

    fun company(said: String): JsonObject = array("companies").map { it.asJsonObject }.firstOrNull { it["SA_ID"].asString == said }
        ?: throw Refused("Unknown company")

    /** The officer of the request and the company (said) they ask about, which must be one they are deployed with. */
    fun officerAt(req: Req): Pair<Officer, String> {
        val officer = officer(req)
        val said = req.str("said")
        company(said)
        if (said !in officer.companies) throw Refused("You are not deployed with this company")
        return officer to said
    }

    companion object {
        fun load(): Store = Store(JsonParser().parse(Store::class.java.getResourceAsStream("/seed.json")!!.reader()).asJsonObject)
    }
}

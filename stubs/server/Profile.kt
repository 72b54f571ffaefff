// Part of the stand-in server (see StubServer.kt): the officer's own pages: profile, NRIC and PLRD card photos,
// bank details, certificates, the SO App ID card, the notification tone and customer support messages, kept per officer.
package stubs.server

import com.google.gson.JsonObject

/** What the server holds about one officer beyond the sign-up record (name, photo and tone live on Officer). */
class ProfileRecord(val SO_ID: Int) {
    var nric = ""
    var dob = ""
    var email = ""
    var gender = "Male"
    /** Card photos by card ("nric"/"plrd") and side ("1" front, "2" back); a missing side has no photo yet. */
    val cards = HashMap<String, String>()
    /** Cards checked by the office; a verified card is locked until the officer asks to edit it (socardactive). */
    val verified = HashSet<String>()
    var bankName = ""
    var accountNo = ""
    /** One entry per certificate or award: its image paths, comma-separated. */
    val certificates = ArrayList<String>()
    var soAppId = "SO%06d".format(SO_ID)
    var idCard = ""
}

class SupportMessage(val CCID: Int, val SO_ID: Int, val msg_title: String, val mobile_number: String, val suggestion: String, val time: Long = System.currentTimeMillis())

/** This area of a server, reached from its store (tests set up and read the officer's pages through it). */
val Store.profile: Profile get() = Profile.byStore[this] ?: throw IllegalStateException("no profile area on this store")

class Profile(private val store: Store) : Area {
    companion object {
        val byStore = java.util.WeakHashMap<Store, Profile>()
    }

    val profiles = HashMap<Int, ProfileRecord>()
    val supportMessages = ArrayList<SupportMessage>()

    init {
        byStore[store] = this
        for ((soId, value) in store.part("profile").entrySet()) {
            val o = value.asJsonObject
            val record = ProfileRecord(soId.toInt())
            record.nric = o.text("emp_nric"); record.dob = o.text("emp_dob"); record.email = o.text("emp_email")
            record.gender = o.text("emp_gender").ifEmpty { "Male" }
            for (card in listOf("nric", "plrd")) {
                o.text("emp_${card}_photo_front").takeIf { it.isNotEmpty() }?.let { record.cards["$card 1"] = it }
                o.text("emp_${card}_photo_back").takeIf { it.isNotEmpty() }?.let { record.cards["$card 2"] = it }
                if (o.text("emp_${card}_verified") == "1") record.verified.add(card)
            }
            record.bankName = o.text("emp_bank_name"); record.accountNo = o.text("emp_account_no")
            o.getAsJsonArray("certificates")?.forEach { record.certificates.add(it.asString) }
            o.text("emp_so_id").takeIf { it.isNotEmpty() }?.let { record.soAppId = it }
            record.idCard = o.text("emp_id_card")
            profiles[record.SO_ID] = record
        }
    }

    private fun JsonObject.text(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""

    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_user_profile" to ::getUserProfile,
        "put_user_profile" to ::putUserProfile,
        "get_id_cards" to ::getIdCards,
        "upload_nric_card" to { req -> uploadCard(req, "nric") },
        "upload_plrd_card" to { req -> uploadCard(req, "plrd") },
        "socardactive" to ::cardActive,
        "get_bank_details" to ::getBankDetails,
        "put_bank_details" to ::putBankDetails,
        "get_cert" to ::getCert,
        "get_obvavik_id" to ::getObvavikId,
        "gettonesettings" to ::getToneSettings,
        "tonesettings" to ::toneSettings,
        "put_obvavik_support" to ::putSupport
    )

    fun of(officer: Officer): ProfileRecord = profiles.getOrPut(officer.SO_ID) { ProfileRecord(officer.SO_ID) }

    private fun getUserProfile(req: Req): Any {
        val officer = store.officer(req)
        val record = of(officer)
        return mapOf("emp_name" to officer.name, "emp_nric" to record.nric, "emp_dob" to record.dob,
            "emp_email" to record.email, "emp_gender" to record.gender, "emp_photo" to officer.image)
    }

    private fun putUserProfile(req: Req): Any {
        val officer = store.officer(req)
        val name = req.str("name").trim()
        if (name.isEmpty()) throw Refused("Please enter your name")
        val dob = req.str("dob").trim()
        if (dob.isNotEmpty() && !isDate(dob)) throw Refused("Please enter the date of birth as d/M/yyyy")
        val email = req.str("email").trim()
        if (email.isNotEmpty() && !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw Refused("Please enter a valid email")
        val gender = req.str("gender")
        if (gender != "Male" && gender != "Female") throw Refused("Please select your gender")
        val record = of(officer)
        officer.name = name
        req.files["photo"]?.let { officer.image = it }
        record.nric = req.str("nric").trim(); record.dob = dob; record.email = email; record.gender = gender
        return mapOf("UPDATED" to "Profile updated")
    }

    private fun isDate(text: String): Boolean = try {
        java.time.LocalDate.parse(text, java.time.format.DateTimeFormatter.ofPattern("d/M/yyyy")); true
    } catch (e: java.time.format.DateTimeParseException) { false }

    private fun getIdCards(req: Req): Any {
        val record = of(store.officer(req))
        return mapOf(
            "emp_nric_photo_front" to record.cards["nric 1"], "emp_nric_photo_back" to record.cards["nric 2"],
            "emp_nric_verified" to (if ("nric" in record.verified) 1 else 0),
            "emp_plrd_photo_front" to record.cards["plrd 1"], "emp_plrd_photo_back" to record.cards["plrd 2"],
            "emp_plrd_verified" to (if ("plrd" in record.verified) 1 else 0)
        )
    }

    private fun uploadCard(req: Req, card: String): Any {
        val record = of(store.officer(req))
        val side = req.str("type")
        if (side != "1" && side != "2") throw Refused("Unknown card side")
        if (card in record.verified) throw Refused("${card.uppercase()} card is verified")
        val photo = req.files["photo"] ?: throw Refused("Please attach the card photo")
        record.cards["$card $side"] = photo
        return mapOf("image" to photo)
    }

    /** Re-opens a verified card ("1" PLRD, "2" NRIC) so the officer can upload it again. */
    private fun cardActive(req: Req): Any {
        val record = of(store.officer(req))
        val card = when (req.str("which_card")) { "1" -> "plrd"; "2" -> "nric"; else -> throw Refused("Unknown card") }
        if (!record.verified.remove(card)) throw Refused("${card.uppercase()} card is not verified yet")
        return mapOf("UPDATED" to "${card.uppercase()} card is open for editing")
    }

    private fun getBankDetails(req: Req): Any {
        val record = of(store.officer(req))
        return mapOf("emp_bank_name" to record.bankName, "emp_account_no" to record.accountNo)
    }

    private fun putBankDetails(req: Req): Any {
        val record = of(store.officer(req))
        val bankName = req.str("bank_name").trim()
        val accountNo = req.str("account_no").trim()
        if (bankName.isEmpty()) throw Refused("Please enter your bank name")
        if (accountNo.isEmpty()) throw Refused("Please enter your bank account number")
        if (!accountNo.matches(Regex("[0-9-]{5,22}"))) throw Refused("Please enter a valid bank account number")
        record.bankName = bankName; record.accountNo = accountNo
        return mapOf("UPDATED" to "Bank details updated")
    }

    private fun getCert(req: Req): Any = of(store.officer(req)).certificates.map { mapOf("cert_path" to it) }

    private fun getObvavikId(req: Req): Any {
        val record = of(store.officer(req))
        return mapOf("emp_so_id" to record.soAppId, "emp_id_card" to record.idCard)
    }

    private fun toneAnswer(officer: Officer) = mapOf("toneplay" to officer.toneplay, "image" to officer.image, "name" to officer.name)

    private fun getToneSettings(req: Req): Any = toneAnswer(store.officer(req))

    /** "vibrate" or one of the app's tones sotone1.mp3 … sotone17.mp3. */
    private fun toneSettings(req: Req): Any {
        val officer = store.officer(req)
        val toneplay = req.str("toneplay").trim().lowercase()
        val tone = Regex("sotone(\\d+)\\.mp3").matchEntire(toneplay)?.groupValues?.get(1)?.toInt()
        if (toneplay != "vibrate" && (tone == null || tone !in 1..17)) throw Refused("Unknown notification tone")
        officer.toneplay = toneplay
        return toneAnswer(officer)
    }

    private fun putSupport(req: Req): Any {
        val officer = store.officer(req)
        val title = req.str("msg_title").trim()
        val mobile = req.str("mobile_number").trim()
        val suggestion = req.str("suggestion").trim()
        if (title.isEmpty()) throw Refused("Please enter a title")
        if (!mobile.matches(Regex("\\+?\\d{6,15}"))) throw Refused("Please enter a valid mobile number")
        if (suggestion.isEmpty()) throw Refused("Please enter your suggestion")
        val message = SupportMessage((supportMessages.maxOfOrNull { it.CCID } ?: 0) + 1, officer.SO_ID, title, mobile, suggestion)
        supportMessages.add(message)
        return mapOf("CCID" to message.CCID)
    }
}

// Part of the stand-in server (see StubServer.kt): countries, sign-up by phone and OTP, login, profile photo and name.
package stubs.server

import kotlin.random.Random

class Accounts(private val store: Store) : Area {
    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_country_list" to { _ -> store.array("countries") },
        "sosignup1" to ::signup1,
        "sosignup2" to ::signup2,
        "sologin" to ::login,
        "profile_photo_with_name" to ::profilePhotoWithName
    )

    private fun mobileOf(req: Req): String {
        val mobile = req.str("mobile").trim()
        if (!mobile.matches(Regex("\\d{6,12}"))) throw Refused("Invalid mobile number")
        return mobile
    }

    /** Issues an OTP for a new number (printed, as an SMS gateway would send it); a registered number answers Status 2. */
    private fun signup1(req: Req): Any {
        val mobile = mobileOf(req)
        val countryCode = req.str("country_code")
        if (store.findByPhone(countryCode, mobile) != null) throw Refused("Mobile number already registered", 2)
        val otp = Random.nextLong(100000, 1000000)
        store.pendingOtp["$countryCode $mobile"] = otp
        println("SMS to +$countryCode $mobile: your OTP is $otp")
        return mapOf("MOBILE_NO" to mobile, "OTP_CODE" to otp, "SMS_STATUS" to "SENT")
    }

    private fun signup2(req: Req): Any {
        val mobile = mobileOf(req)
        val countryCode = req.str("country_code")
        val key = "$countryCode $mobile"
        if (store.pendingOtp[key]?.toString() != req.str("otp_code")) throw Refused("Invalid OTP")
        store.pendingOtp.remove(key)
        return session(store.findByPhone(countryCode, mobile) ?: store.register(countryCode, mobile))
    }

    private fun login(req: Req): Any =
        session(store.findByPhone(req.str("country_code"), mobileOf(req)) ?: throw Refused("Mobile number is not registered"))

    private fun session(officer: Officer) = mapOf(
        "SO_ID" to officer.SO_ID, "SECRETKEY" to store.newSecretKey(officer),
        "DISPLAY_ADS" to 0, "DISPLAY_URL_PATH" to "", "DISPLAY_MESSAGE" to "Welcome ${officer.name}".trim()
    )

    private fun profilePhotoWithName(req: Req): Any {
        val officer = store.officer(req)
        val name = req.str("name").trim()
        if (name.isEmpty()) throw Refused("Please enter your name")
        officer.name = name
        req.files["photo"]?.let { officer.image = it }
        officer.fcm_token = req.str("fcm_token")
        return mapOf("image" to officer.image, "name" to officer.name, "toneplay" to officer.toneplay)
    }
}

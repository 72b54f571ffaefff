// Part of the stand-in server (see StubServer.kt): whether the officer is signed in at a site, from the attendance records.
package stubs.server

class SiteSignIn(private val store: Store) : Area {
    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "check_attendance_signin" to ::checkSignin,
        "get_attendance_login" to ::attendanceLogin
    )

    private fun checkSignin(req: Req): Any {
        val site = store.signedInSite(store.officer(req), req.str("said")) ?: throw Refused("Please sign in at your site first")
        return mapOf("ISLOGIN" to 1, "SITEID" to site["site_id"].asInt, "SITENAME" to site["site_name"].asString,
            "UPDATED" to "Signed in at " + site["site_name"].asString)
    }

    private fun attendanceLogin(req: Req): Any {
        val site = store.signedInSite(store.officer(req), req.str("said"))
        if (site == null || site["site_id"].asString != req.str("site_id")) return mapOf("ISLOGIN" to 0, "UPDATED" to "You are not signed in at this site")
        return mapOf("ISLOGIN" to 1, "UPDATED" to "Signed in at " + site["site_name"].asString)
    }
}

// Part of the stand-in server (see StubServer.kt): the companies an officer is deployed with.
package stubs.server

class Companies(private val store: Store) : Area {
    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_companylist" to { req ->
            store.officer(req).companies.map { store.company(it) }.map {
                mapOf("SA_ID" to it["SA_ID"].asString, "COMPANY_NAME" to it["name"].asString,
                    "COMPANY_LOGO" to it["logo"].asString, "COMPANY_GRADE" to it["grade"].asString)
            }
        }
    )
}

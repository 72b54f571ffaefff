// Part of the stand-in server (see StubServer.kt): company documents (handbook, SOPs), the officer's KET,
// payslips and deployment schedule, from the "documents" part of seed.json.
package stubs.server

import com.google.gson.JsonObject

class Documents(private val store: Store) : Area {
    private val seed = store.part("documents")
    private fun rows(name: String): List<JsonObject> = seed.getAsJsonArray(name)?.map { it.asJsonObject } ?: emptyList()

    /** Handbook PDF per company (SA_ID). */
    private val handbooks = rows("handbooks").associate { it["SA_ID"].asString to it["HANDBOOK_FILE"].asString }
    private val kets = rows("ket")
    private val sopCategories = rows("sop_categories")
    private val sopDocuments = rows("sop_documents")
    private val payslips = rows("payslips")
    private val deployments = rows("deployments")
    /** Address and postal code per site_id (the sites themselves are in the shared store). */
    private val siteAddresses = rows("site_addresses").associateBy { it["site_id"].asString }

    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_handbook" to ::handbook,
        "get_emp_ket" to ::ket,
        "get_sop_category" to ::sopCategory,
        "get_sop_details" to ::sopDetails,
        "get_payslip" to ::payslip,
        "get_deployment" to ::deployment
    )

    private fun month(req: Req): String =
        req.str("month").takeIf { it.toIntOrNull() in 1..12 } ?: throw Refused("Invalid month")

    /** The month ("1".."12") of an unpadded d/M/yyyy date. */
    private fun monthOf(date: String) = date.split("/")[1]

    private fun handbook(req: Req): Any {
        val (_, said) = store.officerAt(req)
        return mapOf("HANDBOOK_FILE" to (handbooks[said] ?: throw Refused("No employee handbook for this company yet")))
    }

    private fun ket(req: Req): Any {
        val (officer, said) = store.officerAt(req)
        val ket = kets.firstOrNull { it["SO_ID"].asInt == officer.SO_ID && it["SA_ID"].asString == said }
            ?: throw Refused("No Key Employment Terms for you at this company yet")
        return mapOf("KET_PDF_FILE" to ket["KET_PDF_FILE"].asString)
    }

    private fun sopCategory(req: Req): Any {
        val (_, said) = store.officerAt(req)
        return sopCategories.filter { it["SA_ID"].asString == said }.map {
            mapOf("id" to it["id"].asInt, "sop_category_image" to it["sop_category_image"].asString,
                "sop_category_title" to it["sop_category_title"].asString)
        }
    }

    private fun sopDetails(req: Req): Any {
        val (_, said) = store.officerAt(req)
        val category = sopCategories.firstOrNull { it["id"].asString == req.str("sop_category_id_fk") && it["SA_ID"].asString == said }
            ?: throw Refused("Unknown SOP category")
        return sopDocuments.filter { it["sop_category_id"].asInt == category["id"].asInt }.map {
            mapOf("id" to it["id"].asInt, "sop_cover_image" to it["sop_cover_image"].asString,
                "sop_description" to it["sop_description"].asString, "sop_pdfiles" to it["sop_pdfiles"].asString,
                "sop_title" to it["sop_title"].asString)
        }
    }

    /** The officer's payslips of the month; the screen shows the first, or (refused with an empty list) its "no data" image. */
    private fun payslip(req: Req): Any {
        val (officer, said) = store.officerAt(req)
        val month = month(req)
        val found = payslips.filter { it["SO_ID"].asInt == officer.SO_ID && it["SA_ID"].asString == said && monthOf(it["payslip_date"].asString) == month }
        if (found.isEmpty()) throw Refused("No payslip for this month")
        return found.map {
            mapOf("id" to it["id"].asInt, "payslip_cover_image" to it["payslip_cover_image"].asString,
                "payslip_date" to it["payslip_date"].asString, "payslip_pdfiles" to it["payslip_pdfiles"].asString)
        }
    }

    /** The officer's deployments of the month, each with its site's name, image and address; none is an empty list. */
    private fun deployment(req: Req): Any {
        val (officer, said) = store.officerAt(req)
        val month = month(req)
        return deployments.filter { it["SO_ID"].asInt == officer.SO_ID && it["SA_ID"].asString == said && monthOf(it["DEPLOY_DATE"].asString) == month }
            .sortedBy { it["DEPLOY_DATE"].asString.split("/")[0].toInt() }
            .map {
                val site = store.site(it["site_id"].asString)
                val address = siteAddresses[it["site_id"].asString]
                mapOf("DEPLOY_DATE" to it["DEPLOY_DATE"].asString, "REMARKS" to it["REMARKS"].asString, "SHIFT" to it["SHIFT"].asString,
                    "SITE_ADDR1" to (address?.get("SITE_ADDR1")?.asString ?: ""), "SITE_ADDR2" to (address?.get("SITE_ADDR2")?.asString ?: ""),
                    "SITE_ID" to site["site_id"].asInt, "SITE_IMAGE" to site["site_image"].asString, "SITE_NAME" to site["site_name"].asString,
                    "SITE_POSTAL_CODE" to (address?.get("SITE_POSTAL_CODE")?.asString ?: ""),
                    "SITE_REPORTIMG_TIME" to it["SITE_REPORTIMG_TIME"].asString)
            }
    }
}

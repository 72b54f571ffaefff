// Part of the stand-in server (see StubServer.kt): the occurrence book of each site (subjects, entries per site and
// date, delete), the company's site list and site details, incident types, and incident reports with their photo.
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDate

class OccurrenceIncident(private val store: Store) : Area {
    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_occurrence_subject" to ::subjects,
        "get_occurrence_book" to ::occurrenceBook,
        "put_occurrence_book" to ::putOccurrence,
        "delete_occurrence" to ::deleteOccurrence,
        "get_site_listing" to ::siteListing,
        "get_site_details" to ::siteDetails,
        "get_incident_type" to ::incidentTypes,
        "put_incident_report" to ::putIncidentReport,
        "view_incident_report" to ::incidentReports,
        "view_ir_details" to ::incidentReportDetails
    )

    class Occurrence(val id: Int, val SO_ID: Int, val said: String, val site_id: String, val date: String, val serial: Int,
                     val time: String, val subject: String, val notes: String, val longitude: Double, val latitude: Double)

    class IncidentReport(val id: Int, val SO_ID: Int, val said: String, val fields: Map<String, String>, val photo: String)

    private val seed = store.part("occurrence")
    private val subjectList: List<JsonObject> = seed.getAsJsonArray("subjects")?.map { it.asJsonObject } ?: emptyList()
    private val incidentTypeList: List<JsonObject> = seed.getAsJsonArray("incident_types")?.map { it.asJsonObject } ?: emptyList()
    private val occurrences = ArrayList<Occurrence>()
    private val reports = ArrayList<IncidentReport>()

    private val reportFields = listOf("incident_no", "incident_date", "incident_time", "incident_type", "incident_site", "incident_serverity",
        "incident_point1", "incident_point2", "incident_point3", "incident_point4", "incident_point5", "incident_point6", "incident_point7",
        "incident_reporting_so")

    init {
        seed.getAsJsonArray("occurrences")?.map { it.asJsonObject }?.forEach { o ->
            occurrences.add(Occurrence(occurrences.size + 1, o["SO_ID"].asInt, o["SA_ID"].asString, o["site_id"].asString,
                o["occurrence_date"].asString, o["occurrence_serial_no"].asInt, o["occurrence_time"].asString, o["occurrence_subject"].asString,
                o["occurrence_notes"].asString, o["longitude"].asDouble, o["latitude"].asDouble))
        }
        seed.getAsJsonArray("incident_reports")?.map { it.asJsonObject }?.forEach { r ->
            reports.add(IncidentReport(reports.size + 1, r["SO_ID"].asInt, r["SA_ID"].asString,
                reportFields.associateWith { r[it]?.asString ?: "" }, r["incident_photo"].asString))
        }
    }

    /** The officer of the request and the company (said) he is deployed with. */
    private fun deployed(req: Req): Pair<Officer, String> {
        val officer = store.officer(req)
        val said = req.str("said")
        if (said !in officer.companies) throw Refused("You are not deployed with this company")
        store.company(said)
        return officer to said
    }

    private fun today(): String = LocalDate.now().let { "${it.dayOfMonth}/${it.monthValue}/${it.year}" }

    private fun validDate(date: String): Boolean =
        Regex("(\\d{1,2})/(\\d{1,2})/(\\d{4})").matchEntire(date)?.destructured
            ?.let { (d, m, y) -> runCatching { LocalDate.of(y.toInt(), m.toInt(), d.toInt()) }.isSuccess } ?: false

    private fun subjects(req: Req): Any {
        store.officer(req)
        return subjectList.map { mapOf("occurrence_subject_id" to it["occurrence_subject_id"].asInt, "occurrence_subject" to it["occurrence_subject"].asString) }
    }

    private fun occurrenceBook(req: Req): Any {
        val (_, said) = deployed(req)
        val site = store.site(req.str("site_id"))
        if (site["SA_ID"].asString != said) throw Refused("Unknown site")
        val date = req.str("occurrence_date")
        if (!validDate(date)) throw Refused("Please Select Date First")
        return occurrences.filter { it.said == said && it.site_id == req.str("site_id") && it.date == date }.map {
            mapOf("id" to it.id, "occurrence_date" to it.date, "occurrence_time" to it.time, "occurrence_subject" to it.subject,
                "occurrence_notes" to it.notes, "occurrence_serial_no" to it.serial)
        }
    }

    /** A new entry: only at the site where the officer is signed in, for today, with a subject, notes and the position. */
    private fun putOccurrence(req: Req): Any {
        val (officer, said) = deployed(req)
        val siteId = req.str("site_id")
        if (store.signedInSite(officer, said)?.get("site_id")?.asString != siteId) throw Refused("You are not signed in at this site")
        val date = req.str("occurrence_date")
        if (date != today()) throw Refused("You can only add Occurrence Book for current date.")
        if (!Regex("\\d{1,2}:\\d{1,2}(:\\d{1,2})?").matches(req.str("occurrence_time"))) throw Refused("Please select the time")
        val subject = subjectList.firstOrNull { it["occurrence_subject_id"].asString == req.str("occurrence_subject_id") }
            ?: throw Refused("Please choose a subject")
        val notes = req.str("occurrence_notes").trim()
        if (notes.isEmpty()) throw Refused("Write Occurrence Notes")
        val longitude = req.str("longitude").toDoubleOrNull()
        val latitude = req.str("latitude").toDoubleOrNull()
        if (longitude == null || latitude == null) throw Refused("Location not found")
        val sameDay = occurrences.filter { it.said == said && it.site_id == siteId && it.date == date }
        val serial = req.str("occurrence_seq").toIntOrNull()?.takeIf { seq -> sameDay.none { it.serial == seq } } ?: (sameDay.maxOfOrNull { it.serial } ?: 0) + 1
        occurrences.add(Occurrence((occurrences.maxOfOrNull { it.id } ?: 0) + 1, officer.SO_ID, said, siteId, date, serial,
            req.str("occurrence_time"), subject["occurrence_subject"].asString, notes, longitude, latitude))
        return mapOf("UPDATED" to "Occurrence Book entry $serial saved")
    }

    private fun deleteOccurrence(req: Req): Any {
        val (officer, said) = deployed(req)
        val entry = occurrences.firstOrNull { it.id.toString() == req.str("occurrence_id") && it.said == said } ?: throw Refused("Occurrence not found")
        if (entry.SO_ID != officer.SO_ID) throw Refused("You can only delete your own entries")
        occurrences.remove(entry)
        return mapOf("UPDATED" to "Occurrence deleted")
    }

    private fun siteListing(req: Req): Any {
        val (_, said) = deployed(req)
        return store.sites(said).map { mapOf("id" to it["site_id"].asInt, "site_name" to it["site_name"].asString, "site_image" to it["site_image"].asString) }
    }

    private fun siteDetails(req: Req): Any {
        val (_, said) = deployed(req)
        return store.sites(said).map { mapOf("id" to it["site_id"].asInt, "site_name" to it["site_name"].asString) }
    }

    private fun incidentTypes(req: Req): Any {
        val (_, said) = deployed(req)
        return incidentTypeList.filter { it["SA_ID"].asString == said }
            .map { mapOf("id" to it["id"].asInt, "incident_title" to it["incident_title"].asString, "incident_photo" to it["incident_photo"].asString) }
    }

    /** A new report for one of the company's sites and incident types, with its photo. */
    private fun putIncidentReport(req: Req): Any {
        val (officer, said) = deployed(req)
        val fields = reportFields.associateWith { req.str(it).trim() }.toMutableMap()
        if (fields["incident_no"]!!.isEmpty()) throw Refused("Please Enter Incident ID.")
        if (!validDate(fields["incident_date"]!!)) throw Refused("Please Select Date.")
        if (fields["incident_time"]!!.isEmpty()) throw Refused("Please Select Time.")
        if (incidentTypeList.none { it["SA_ID"].asString == said && it["incident_title"].asString == fields["incident_type"] }) throw Refused("Unknown incident type")
        if (store.sites(said).none { it["site_name"].asString == fields["incident_site"] }) throw Refused("Unknown site")
        if (fields["incident_serverity"] !in listOf("High", "Medium", "Low")) throw Refused("Please choose the severity")
        val photo = req.files["incident_photo"] ?: throw Refused("Please add a photo")
        if (fields["incident_reporting_so"]!!.isEmpty()) fields["incident_reporting_so"] = officer.name
        val report = IncidentReport((reports.maxOfOrNull { it.id } ?: 0) + 1, officer.SO_ID, said, fields, photo)
        reports.add(report)
        return mapOf("UPDATED" to "Incident report ${fields["incident_no"]} submitted")
    }

    private fun summary(r: IncidentReport) = mapOf("id" to r.id, "incident_photo" to r.photo, "incident_report_no" to r.fields["incident_no"],
        "incident_report_date" to r.fields["incident_date"], "incident_report_time" to r.fields["incident_time"],
        "incident_type_title" to r.fields["incident_type"])

    private fun incidentReports(req: Req): Any {
        val (_, said) = deployed(req)
        return reports.filter { it.said == said }.sortedByDescending { it.id }.map(::summary)
    }

    private fun incidentReportDetails(req: Req): Any {
        val (_, said) = deployed(req)
        val r = reports.firstOrNull { it.id.toString() == req.str("incident_id") && it.said == said } ?: throw Refused("Incident report not found")
        return listOf(summary(r) + mapOf("incident_site_name" to r.fields["incident_site"], "incident_severity" to r.fields["incident_serverity"],
            "incident_reported_by" to r.fields["incident_reporting_so"]) + (1..7).associate { "incident_point$it" to r.fields["incident_point$it"] })
    }
}

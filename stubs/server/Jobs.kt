// Part of the stand-in server (see StubServer.kt): job postings sent to officers (read state, interest, details),
// the officers' availability planner, job alerts near home and the districts they name.
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class Jobs(private val store: Store) : Area {
    /** Job postings as seeded; "status" maps SO_ID to MSG_STATUS (0 new, 1 seen, 2 interested, 3 appointed, 4 taken). */
    private val postings = store.part("jobs").getAsJsonArray("postings")?.map { it.asJsonObject } ?: emptyList()
    private val districts = store.part("jobs").getAsJsonArray("districts")?.map { it.asString } ?: emptyList()
    /** Job-alert settings by SO_ID. */
    private val alerts = HashMap<Int, JobAlert>()
    private val planner = ArrayList<PlannerPost>()

    class JobAlert(val district: String, val postal: String, val distance: Int)
    class PlannerPost(val REC_ID: Int, val SO_ID: Int, val availableFor: String, val grade: String, val shift: String,
                      val location: String, val remarks: String, val dates: List<String>, var status: Int = 0)

    init {
        store.part("jobs").getAsJsonArray("alerts")?.map { it.asJsonObject }?.forEach {
            alerts[it["SO_ID"].asInt] = JobAlert(it["district"].asString, it["postal_code"].asString, it["distance"].asInt)
        }
        store.part("jobs").getAsJsonArray("planner")?.map { it.asJsonObject }?.forEach {
            planner.add(PlannerPost(it["REC_ID"].asInt, it["SO_ID"].asInt, it["available_for"].asString, it["pwm_grade"].asString,
                it["shift"].asString, it["my_location"].asString, it["remarks"].asString, it["dates"].asJsonArray.map { d -> d.asString },
                it["status"].asInt))
        }
    }

    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "sogetmsg" to ::messages,
        "soreadmsg" to ::read,
        "sajob_detail" to ::detail,
        "sointerested" to ::interested,
        "get_nearby_location" to ::nearbyLocation,
        "get_district" to { req -> store.officer(req); TopLevel(null, mapOf("Location" to districts.mapIndexed { i, name -> mapOf("ORDER" to i + 1, "TITLE_NAME" to name) })) },
        "put_nearby_location" to ::putNearbyLocation,
        "get_so_planner" to ::plannerList,
        "put_so_planner" to ::putPlanner,
        "update_planner_status" to ::plannerStatus,
        "delete_so_planner" to ::deletePlanner
    )

    private fun statuses(job: JsonObject) = job.getAsJsonObject("status")

    private fun statusOf(job: JsonObject, officer: Officer): Int = statuses(job)[officer.SO_ID.toString()].asInt

    private fun sentTo(officer: Officer) = postings.filter { statuses(it).has(officer.SO_ID.toString()) }

    /** The posting sent to the officer, by the request's job id field. */
    private fun posting(req: Req, field: String): Pair<Officer, JsonObject> {
        val officer = store.officer(req)
        return officer to (sentTo(officer).firstOrNull { it["JOB_ID"].asString == req.str(field) } ?: throw Refused("Job not found"))
    }

    private fun messages(req: Req): Any {
        val officer = store.officer(req)
        return sentTo(officer).map { job ->
            val company = store.company(job["SA_ID"].asString)
            mapOf("JOB_ID" to job["JOB_ID"].asInt, "COMPANY_LOGO" to company["logo"].asString, "COMPANY_NAME" to company["name"].asString,
                "COMPANY_GRADE" to job["company_grade"].asString, "COMPANY_ASSIGNMENT" to job["company_assignment"].asString,
                "COMPANY_ASSIGNMENT_TYPE" to job["assignment_type"].asString, "EMPLOYMENT_TYPE" to job["employment_type"].asString,
                "MSG_DATE" to job["date"].asString, "MSG_TIME" to job["time"].asString, "MSG_STATUS" to statusOf(job, officer), "ErrorNo" to 0)
        }
    }

    private fun read(req: Req): Any {
        val (officer, job) = posting(req, "jobid")
        if (statusOf(job, officer) == 0) statuses(job).addProperty(officer.SO_ID.toString(), 1)
        return mapOf("UPDATED" to "Job ${job["JOB_ID"].asInt} read")
    }

    private fun detail(req: Req): Any {
        val (_, job) = posting(req, "job_id")
        val company = store.company(job["SA_ID"].asString)
        val fields = listOf("company_grade", "employment_type", "for_day", "shift", "pwm_grade", "location_area", "assignment_type",
            "company_assignment", "position_for", "plrd_notification", "job_scope", "attire", "pay_salary", "benefits",
            "pwm_certifciates", "remarks", "post_img_path", "post_title")
        return fields.associateWith { job[it].asString } + mapOf("id" to job["JOB_ID"].asInt, "sa_id_fk" to job["SA_ID"].asString,
            "sa_company_name" to company["name"].asString, "sa_login_id_fk" to 0, "emp_plrd_verified" to 0, "emp_nric_verified" to 0)
    }

    private fun interested(req: Req): Any {
        val (officer, job) = posting(req, "jobid")
        when (statusOf(job, officer)) {
            4 -> throw Refused("This job has already been taken")
            2, 3 -> throw Refused("You have already applied for this job")
        }
        statuses(job).addProperty(officer.SO_ID.toString(), 2)
        val company = store.company(job["SA_ID"].asString)["name"].asString
        return mapOf("UPDATED" to "Thank you. HR Officer from $company will call you for an interview.")
    }

    private fun nearbyLocation(req: Req): Any {
        val alert = alerts[store.officer(req).SO_ID] ?: JobAlert("", "", 0)
        return mapOf("EMP_DISTRICT" to alert.district, "EMP_POSTAL_CODE" to alert.postal, "EMP_DISTANCE" to alert.distance)
    }

    private fun putNearbyLocation(req: Req): Any {
        val officer = store.officer(req)
        val district = req.str("my_district")
        if (district !in districts) throw Refused("Please choose your district")
        val postal = req.str("my_postal_code").trim()
        if (!postal.matches(Regex("\\d{6}"))) throw Refused("Enter a valid 6-digit postal code")
        val distance = req.str("my_distance").toIntOrNull() ?: 0
        if (distance < 1) throw Refused("Choose a distance of at least 1 KM")
        alerts[officer.SO_ID] = JobAlert(district, postal, distance)
        return mapOf("UPDATED" to "You will be alerted of jobs within $distance KM of $postal ($district)")
    }

    private fun plannerList(req: Req): Any {
        val officer = store.officer(req)
        val posts = planner.filter { it.SO_ID == officer.SO_ID }
        if (posts.isEmpty()) throw Refused("No planner posted yet")
        return posts.map {
            mapOf("REC_ID" to it.REC_ID, "AVAILABLE_DATE" to it.dates.joinToString(", "), "AVAILABLE_FOR" to it.availableFor,
                "AVAILABLE_STATUS" to it.status, "MY_LOCATION" to it.location, "PWM_GRADE" to it.grade, "REMARKS" to it.remarks,
                "SHIFT" to it.shift, "SO_FULL_NAME" to officer.name, "SO_MOBILE" to officer.mobile, "SO_PHOTO" to officer.image)
        }
    }

    private fun putPlanner(req: Req): Any {
        val officer = store.officer(req)
        val dates = req.str("available_dates").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (dates.isEmpty()) throw Refused("Please select date first.")
        val format = DateTimeFormatter.ofPattern("d/M/yyyy")
        val parsed = dates.map { runCatching { LocalDate.parse(it, format) }.getOrNull() ?: throw Refused("Invalid date $it") }
        val post = PlannerPost((planner.maxOfOrNull { it.REC_ID } ?: 0) + 1, officer.SO_ID, req.str("available_for"), req.str("pwm_grade"),
            req.str("shift"), req.str("my_location"), req.str("remarks"), parsed.sorted().map { it.format(format) })
        planner.add(post)
        return mapOf("UPDATED" to "Your availability on ${dates.size} date(s) is posted as Planner ID ${post.REC_ID}")
    }

    private fun ownPost(req: Req): PlannerPost {
        val officer = store.officer(req)
        return planner.firstOrNull { it.SO_ID == officer.SO_ID && it.REC_ID.toString() == req.str("planner_id") } ?: throw Refused("Planner not found")
    }

    private fun plannerStatus(req: Req): Any {
        val post = ownPost(req)
        post.status = when (req.str("available_status")) { "1" -> 1; "0" -> 0; else -> throw Refused("Invalid status") }
        return mapOf("UPDATED" to "Planner ID ${post.REC_ID} is marked as " + if (post.status == 1) "taken" else "still available")
    }

    private fun deletePlanner(req: Req): Any {
        val post = ownPost(req)
        planner.remove(post)
        return mapOf("UPDATED" to "Planner ID ${post.REC_ID} is deleted")
    }
}

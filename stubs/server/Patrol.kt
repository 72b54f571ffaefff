// Part of the stand-in server (see StubServer.kt): patrol routes, schedules and clocking points per site and shift
// (seed file), and the tours officers make on them: put_clocking_transaction records START, each point, CANCEL and
// FINISH for the schedule; get_clocking_tags shows which points of the officer's tour are clocked.
package stubs.server

import com.google.gson.JsonObject
import java.io.File
import java.util.WeakHashMap

/** One put_clocking_transaction as recorded. */
class ClockingTransaction(
    val tag: String, val pointGuid: String, val pointSequence: String, val locationName: String, val date: String,
    val time: String, val photo: String, val remarks: String, val network: String, val status: String,
    val latitude: String, val longitude: String
)

/** An officer's run of one schedule: opened by START, closed by CANCEL or FINISH (or left when a new START comes). */
class Tour(val SO_ID: Int, val said: String, val siteId: String, val routeId: String, val scheduleId: String, val shift: String) {
    var state = "IN PROGRESS"
    val transactions = ArrayList<ClockingTransaction>()
    /** The points clocked at the point itself (clocking_status 1), by GUID, latest first wins. */
    fun clocked(guid: String) = transactions.lastOrNull { it.pointGuid == guid && it.status == "1" && it.tag != "START" }
}

class Patrol(private val store: Store) : Area {
    private val seed = store.part("patrol")
    private val routes = seed.getAsJsonArray("routes")?.map { it.asJsonObject } ?: emptyList()
    private val schedules = seed.getAsJsonArray("schedules")?.map { it.asJsonObject } ?: emptyList()
    private val points = seed.getAsJsonArray("points")?.map { it.asJsonObject } ?: emptyList()
    val tours = ArrayList<Tour>()

    init { instances[store] = this }

    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_route_list" to ::routeList,
        "get_schedule_list" to ::scheduleList,
        "get_clocking_tags" to ::clockingTags,
        "put_clocking_transaction" to ::clockingTransaction
    )

    private fun site(req: Req): JsonObject {
        val officer = store.officer(req)
        val said = req.str("said")
        if (said !in officer.companies) throw Refused("You are not deployed with this company")
        val site = store.site(req.str("siteid"))
        if (site["SA_ID"].asString != said) throw Refused("This site does not belong to this company")
        return site
    }

    private fun route(req: Req): JsonObject {
        val site = site(req)
        return routes.firstOrNull { it["id"].asString == req.str("routeid") && it["site_id"].asString == site["site_id"].asString }
            ?: throw Refused("No such route at this site")
    }

    private fun schedule(req: Req): JsonObject {
        val route = route(req)
        return schedules.firstOrNull { it["id"].asString == req.str("scheduleid") && it["route_id"].asString == route["id"].asString }
            ?: throw Refused("No such schedule on this route")
    }

    private fun pointsOf(routeId: String) = points.filter { it["route_id"].asString == routeId }.sortedBy { it["clocking_point_sequence"].asInt }

    private fun routeList(req: Req): Any {
        val site = site(req)
        return routes.filter { it["site_id"].asString == site["site_id"].asString }.map {
            mapOf("id" to it["id"].asInt, "route_tag" to it["route_tag"].asString, "route_desc" to it["route_desc"].asString,
                "route_image" to it["route_image"].asString, "no_of_points" to pointsOf(it["id"].asString).size)
        }
    }

    private fun scheduleList(req: Req): Any {
        val route = route(req)
        return schedules.filter { it["route_id"].asString == route["id"].asString }.map {
            mapOf("id" to it["id"].asInt, "clocking_patrol" to it["clocking_patrol"].asString + " (" + it["shift"].asString + ")",
                "clocking_patrol_time" to it["clocking_patrol_time"].asString, "days" to it["days"].asString,
                "schedule_image" to it["schedule_image"].asString)
        }
    }

    /** The officer's latest tour of the schedule. */
    private fun tourOf(officer: Officer, req: Req) = tours.lastOrNull {
        it.SO_ID == officer.SO_ID && it.said == req.str("said") && it.siteId == req.str("siteid") && it.scheduleId == req.str("scheduleid")
    }

    private fun clockingTags(req: Req): Any {
        val schedule = schedule(req)
        val tour = tourOf(store.officer(req), req)?.takeIf { it.state == "IN PROGRESS" }
        return pointsOf(schedule["route_id"].asString).map { point ->
            val guid = point["clocking_point_guid"].asString
            val clocked = tour?.clocked(guid)
            mapOf("id" to point["id"].asInt, "clocking_point_guid" to guid, "clocking_point_sequence" to point["clocking_point_sequence"].asInt,
                "clocking_location_name" to point["clocking_location_name"].asString, "clocking_tag" to point["clocking_tag"].asString,
                "gps_check" to point["gps_check"].asString, "radius_distance_meters" to point["radius_distance_meters"].asInt,
                "site_latitude" to point["site_latitude"].asDouble, "site_longitude" to point["site_longitude"].asDouble,
                "ishaveImage" to if (clocked?.photo.isNullOrEmpty()) 0 else 1,
                "clocking_time" to (clocked?.time ?: ""), "DATE" to (clocked?.date ?: ""))
        }
    }

    private fun clockingTransaction(req: Req): Any {
        val officer = store.officer(req)
        val schedule = schedule(req)
        val tag = req.str("clocking_tag")
        val uploaded = req.files["location_photo"]?.takeIf { File(store.uploads, it.substringAfter("uploads/")).length() > 0 } ?: ""
        val transaction = ClockingTransaction(tag, req.str("point_guid"), req.str("point_sequence"), req.str("location_name"),
            req.str("clocking_date"), req.str("clocking_time"), uploaded, req.str("clocking_remarks"), req.str("network"),
            req.str("clocking_status"), req.str("site_latitude"), req.str("site_longitude"))
        val open = tourOf(officer, req)?.takeIf { it.state == "IN PROGRESS" }
        val updated = when (tag) {
            "START" -> {
                if (store.signedInSite(officer, req.str("said"))?.get("site_id")?.asString != req.str("siteid"))
                    throw Refused("Please sign in at this site before patrolling")
                open?.state = "LEFT"
                tours.add(Tour(officer.SO_ID, req.str("said"), req.str("siteid"), req.str("routeid"), req.str("scheduleid"), req.str("shift"))
                    .also { it.transactions.add(transaction) })
                "Patrol started"
            }
            "CANCEL", "FINISH" -> {
                val tour = open ?: throw Refused("No patrol in progress")
                tour.transactions.add(transaction)
                tour.state = if (tag == "CANCEL") "CANCELLED" else "FINISHED"
                val route = pointsOf(schedule["route_id"].asString)
                if (tag == "CANCEL") "Patrol cancelled"
                else "Patrol finished: ${route.count { tour.clocked(it["clocking_point_guid"].asString) != null }} of ${route.size} points clocked"
            }
            else -> {
                val point = pointsOf(schedule["route_id"].asString).firstOrNull { it["clocking_point_guid"].asString == req.str("point_guid") }
                    ?: throw Refused("Wrong QR Code")
                val tour = open ?: throw Refused("Tap on Start Patrolling/Clocking before scanning QR Code.")
                tour.transactions.add(transaction)
                (if (transaction.status == "1") "Clocked at " else "Missed, reason recorded: ") + point["clocking_location_name"].asString
            }
        }
        return mapOf("DATE" to transaction.date, "TIME" to transaction.time, "UPDATED" to updated)
    }

    companion object {
        private val instances = WeakHashMap<Store, Patrol>()
        /** The patrol state of the server holding this store (what a test checks the server recorded). */
        fun of(store: Store): Patrol = instances[store]!!
    }
}

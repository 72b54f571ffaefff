// Part of the stand-in server (see StubServer.kt): events. The approved events of the officer's companies, newest
// first, with their like and dislike counts; each officer's like or dislike and comment per event, stored and shown back.
package stubs.server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

class Events(private val store: Store) : Area {
    /** One officer's like ("1") or dislike ("-1") of one event; a new one replaces it. */
    class Like(val id: Int, val SO_ID: Int, val event_id: Int, var status: String, val created_at: String) {
        var updated_at = created_at
    }

    private val events: List<JsonObject> = store.part("events").getAsJsonArray("events")?.map { it.asJsonObject } ?: emptyList()
    val likes = ArrayList<Like>()
    /** Each officer's comment on each event, by "SO_ID event_id". */
    val comments = HashMap<String, String>()

    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_events" to ::getEvents,
        "user_event_like" to ::like,
        "user_event_comments" to ::comment
    )

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun eventsOf(officer: Officer) =
        events.filter { officer.companies.contains(it["SA_ID"].asString) && it["approval_status"].asInt == 1 }

    private fun event(req: Req): Pair<Officer, JsonObject> {
        val officer = store.officer(req)
        return officer to (eventsOf(officer).firstOrNull { it["id"].asString == req.str("event_id") } ?: throw Refused("Event not found"))
    }

    private fun getEvents(req: Req): Any {
        val officer = store.officer(req)
        return eventsOf(officer).sortedByDescending { it["created_at"].asString }.map { event ->
            val id = event["id"].asInt
            mapOf(
                "id" to id,
                "event_heading" to event["event_heading"].asString,
                "so_login_id_fk" to officer.SO_ID.toString(),
                "event_image" to event["event_image"].asString,
                "event_description" to event["event_description"].asString,
                "event_likes" to likes.count { it.event_id == id && it.status == "1" },
                "event_dis_likes" to likes.count { it.event_id == id && it.status == "-1" },
                // whether this officer has commented on the event
                "msg_status" to if (comments.containsKey("${officer.SO_ID} $id")) 1 else 0,
                "created_at" to event["created_at"].asString,
                "approval_status" to event["approval_status"].asInt,
                "sa_company_name" to store.company(event["SA_ID"].asString)["name"].asString,
                "sa_emp_name" to event["sa_emp_name"].asString,
                "sa_photo" to event["sa_photo"].asString
            )
        }
    }

    private fun like(req: Req): Any {
        val (officer, event) = event(req)
        val status = req.str("status")
        if (status != "1" && status != "-1") throw Refused("Unknown like status")
        val id = event["id"].asInt
        val like = likes.firstOrNull { it.SO_ID == officer.SO_ID && it.event_id == id }
            ?: Like(likes.size + 1, officer.SO_ID, id, status, now()).also { likes.add(it) }
        like.status = status
        like.updated_at = now()
        return mapOf("created_at" to like.created_at, "event_id_fk" to id.toString(), "id" to like.id,
            "so_id_fk" to officer.SO_ID.toString(), "status" to like.status, "updated_at" to like.updated_at)
    }

    /** An empty comment asks for the officer's comment on the event; any other is stored in its place. */
    private fun comment(req: Req): Any {
        val (officer, event) = event(req)
        val key = "${officer.SO_ID} ${event["id"].asInt}"
        val text = req.str("comments")
        if (text.isEmpty()) return mapOf("GET_COMMENTS" to (comments[key] ?: ""), "PUT_COMMENTS" to "")
        if (text.length > 125) throw Refused("A comment has at most 125 characters")
        comments[key] = text
        return mapOf("GET_COMMENTS" to text, "PUT_COMMENTS" to "Comment saved")
    }
}

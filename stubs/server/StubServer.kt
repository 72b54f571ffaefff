// Stand-in for the app's own server (BASEURL), which can't be had here: the JDK's HttpServer answering
// the app's POST /api/<endpoint> calls (JSON or multipart) from state kept in memory, seeded from seed.json.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** One request: its fields (JSON body or multipart text parts) and its uploaded files, stored on disk. */
class Req(val fields: JsonObject, val files: Map<String, String>) {
    fun str(name: String): String = fields.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
}

/** A logical failure: answered with HTTP 200, its Status (0 unless said), the message and a non-null data:
 *  {"UPDATED": message}, or an empty list where the screen's model reads a list there (StubServer.listAnswers). */
class Refused(message: String, val status: Int = 0) : Exception(message)

/** A payload with fields beside `data` at the top of the envelope (e.g. get_leave_entitlement's balance). */
class TopLevel(val data: Any?, val fields: Map<String, Any?>)

/** A group of endpoints over the shared store; each area owns its part of the state. */
interface Area {
    fun routes(): Map<String, (Req) -> Any?>
}

class StubServer(port: Int = 0, val store: Store = Store.load()) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    private val routes = HashMap<String, (Req) -> Any?>()

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        listOf<Area>(
            Accounts(store),
            SiteSignIn(store),
            // OPS documents
            Documents(store),

            // OPS attendance
            Attendance(store),

            // OPS patrol
            Patrol(store),

            // OPS occurrence book and incident reports
            OccurrenceIncident(store),

            // OPS leave
            Leave(store),

            // OPS visitor management
            VisitorManagement(store),

            // OPS tab and company listing
            Companies(store),

            // profile pages
            Profile(store),

            // jobs, planner, push
            Jobs(store),

            // e-learning
            ELearning(store),

            // events
            Events(store),

        ).forEach { routes.putAll(it.routes()) }
        http.createContext("/api/") { ex -> answer(ex) }
        http.createContext("/uploads/") { ex ->
            val file = File(store.uploads, ex.requestURI.path.substringAfterLast('/'))
            if (file.isFile) send(ex, 200, file.readBytes(), "application/octet-stream") else send(ex, 404, ByteArray(0), "text/plain")
        }
    }

    fun start(): StubServer { http.start(); return this }
    fun stop() = http.stop(0)

    private fun answer(ex: HttpExchange) {
        val name = ex.requestURI.path.removePrefix("/api/")
        val route = routes[name]
        val body = try {
            if (route == null) throw Refused("Unknown endpoint $name")
            val result = route(parse(ex))
            if (result is TopLevel) envelope(1, "Success", gson.toJsonTree(result.data)).apply { result.fields.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }
            else envelope(1, "Success", gson.toJsonTree(result))
        } catch (refused: Refused) {
            envelope(refused.status, refused.message ?: "Failed", if (name in listAnswers) JsonArray() else JsonObject().apply { addProperty("UPDATED", refused.message) })
        }
        send(ex, 200, body.toString().toByteArray(), "application/json")
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parse(ex: HttpExchange): Req {
        val bytes = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/")) return Multipart.parse(bytes, type.substringAfter("boundary=").trim('"'), store.uploads)
        val json: JsonElement = if (bytes.isEmpty()) JsonNull.INSTANCE else JsonParser().parse(String(bytes, Charsets.UTF_8))
        return Req(if (json.isJsonObject) json.asJsonObject else JsonObject(), emptyMap())
    }

    companion object {
        /** The endpoints whose answer model reads `data` as a list. */
        val listAnswers = setOf("get_country_list", "get_cert", "sogetmsg", "get_so_planner", "get_events", "get_course_list",
            "get_course_questions", "get_companylist", "get_public_holiday", "get_rest_day", "get_leave_type", "get_leave_entitlement",
            "get_payslip", "get_deployment", "get_sop_category", "get_sop_details", "get_attendance_alert", "get_site_qrcode",
            "get_site_listing", "get_occurrence_book", "get_occurrence_subject", "get_incident_type", "get_site_details",
            "view_incident_report", "view_ir_details", "get_route_list", "get_schedule_list", "get_clocking_tags", "put_vms_display")

        /** The answer envelope the screens read, in both casings the app's models use. */
        fun envelope(status: Int, message: String, data: JsonElement): JsonObject = JsonObject().apply {
            addProperty("Status", status); addProperty("status", status)
            addProperty("message", message); addProperty("Message", message)
            addProperty("ErrorNo", if (status == 1) 0 else 1); addProperty("errorNo", if (status == 1) 0 else 1)
            add("data", if (data.isJsonNull) JsonObject() else data)
        }
    }
}

/** Started alone: `mvn -B -q compile exec:java -Dserver.port=8080` (or the port as the first argument). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: System.getProperty("server.port", "8080").toInt()
    val server = StubServer(port).start()
    println("Stand-in server on ${server.baseUrl}api/ ; uploads in ${server.store.uploads}")
}

// Part of the stand-in server (see StubServer.kt): leave types, entitlements and balances, applying for leave,
// rest days and public holidays, from the "leave" part of seed.json.
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/** One day of leave; status 0 waits for approval, 1 is approved by approved_by. */
class LeaveDay(val SO_ID: Int, val said: String, val date: String, val leave_status_code: Int, val status: Int, val approved_by: String)

class Leave(private val store: Store) : Area {
    private val seed = store.part("leave")
    private fun rows(name: String): List<JsonObject> = seed.getAsJsonArray(name)?.map { it.asJsonObject } ?: emptyList()

    /** leave_status_code, leave_short_name (AL, MC or HL) and leave_title of each type. */
    private val types = rows("types")
    /** Days per year per officer and company, by short name: {"SO_ID", "SA_ID", "AL", "MC", "HL"}. */
    private val entitlements = rows("entitlements")
    private val restDays = rows("rest_days")
    private val holidays = rows("public_holidays")
    /** The seed's days; a d/M date with no year is one of this year. */
    val days = ArrayList<LeaveDay>().apply {
        rows("leaves").forEach {
            val date = it["date"].asString.let { d -> if (d.count { c -> c == '/' } == 1) "$d/${LocalDate.now().year}" else d }
            add(LeaveDay(it["SO_ID"].asInt, it["SA_ID"].asString, date, it["leave_status_code"].asInt, it["status"].asInt, it["approved_by"].asString))
        }
    }

    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_leave_type" to ::leaveTypes,
        "get_leave_entitlement" to ::entitlement,
        "put_apply_leave" to ::applyLeave,
        "get_rest_day" to ::restDay,
        "get_public_holiday" to ::publicHoliday
    )

    /** An unpadded d/M/yyyy date as a LocalDate, or null when it is not one. */
    private fun dayOf(date: String): LocalDate? =
        Regex("(\\d{1,2})/(\\d{1,2})/(\\d{4})").matchEntire(date.trim())?.destructured?.let { (d, m, y) ->
            runCatching { LocalDate.of(y.toInt(), m.toInt(), d.toInt()) }.getOrNull()
        }

    private fun leaveTypes(req: Req): Any {
        store.officer(req)
        return types.map { mapOf("leave_status_code" to it["leave_status_code"].asInt, "leave_short_name" to it["leave_short_name"].asString, "leave_title" to it["leave_title"].asString) }
    }

    private fun entitled(officer: Officer, said: String, shortName: String): Int =
        entitlements.firstOrNull { it["SO_ID"].asInt == officer.SO_ID && it["SA_ID"].asString == said }?.get(shortName)?.asInt ?: 0

    /** The year's entitlement less every day of that year applied for (pending or approved) of that type. */
    private fun balance(officer: Officer, said: String, type: JsonObject, year: Int = LocalDate.now().year): Int =
        entitled(officer, said, type["leave_short_name"].asString) -
            days.count { it.SO_ID == officer.SO_ID && it.said == said && it.leave_status_code == type["leave_status_code"].asInt && dayOf(it.date)?.year == year }

    private fun type(shortName: String) = types.first { it["leave_short_name"].asString == shortName }

    /** Answered beside `data` in the envelope: `entitlement` and `balance`, as the screen's model reads them. */
    private fun entitlement(req: Req): Any {
        val (officer, said) = store.officerAt(req)
        val mine = days.filter { it.SO_ID == officer.SO_ID && it.said == said }.sortedBy { dayOf(it.date) }
        val list = mine.map { day ->
            val type = types.first { it["leave_status_code"].asInt == day.leave_status_code }
            mapOf("calendar_date" to day.date, "emp_leave_description" to type["leave_title"].asString,
                "entitlements" to type["leave_short_name"].asString, "status" to day.status,
                "leave_approved_by" to if (day.status == 1) day.approved_by else "Pending approval")
        }
        return TopLevel(list, mapOf(
            "entitlement" to mapOf("ent_annual_leave" to entitled(officer, said, "AL"), "ent_medical_leave" to entitled(officer, said, "MC"),
                "ent_hospital_leave" to entitled(officer, said, "HL")),
            "balance" to mapOf("bal_annual_leave" to balance(officer, said, type("AL")), "bal_medical_leave" to balance(officer, said, type("MC")),
                "bal_hospital_leave" to balance(officer, said, type("HL")))))
    }

    /**
     * Stores each date of `date` ("d/M/yyyy, d/M/yyyy") as a pending day of the type, lowering its balance.
     * The screen shows data.UPDATED only when Status is 1, so a request the balance or earlier leave can't
     * take answers Status 1 with the reason in UPDATED and stores nothing.
     */
    private fun applyLeave(req: Req): Any {
        val (officer, said) = store.officerAt(req)
        val type = types.firstOrNull { it["leave_status_code"].asString == req.str("leavetype_code") } ?: throw Refused("Unknown leave type")
        val dates = req.str("date").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (dates.isEmpty()) throw Refused("Please select date for leave first.")
        dates.firstOrNull { dayOf(it) == null }?.let { throw Refused("Invalid date $it") }
        days.firstOrNull { day -> day.SO_ID == officer.SO_ID && dates.any { dayOf(it) == dayOf(day.date) } }
            ?.let { throw Refused("You have already applied for leave on ${it.date}", 1) }
        val title = type["leave_title"].asString
        dates.groupBy { dayOf(it)!!.year }.forEach { (year, asked) ->
            val left = balance(officer, said, type, year)
            if (asked.size > left) throw Refused("Not enough $title balance: ${asked.size} days asked, $left left", 1)
        }
        dates.forEach { days.add(LeaveDay(officer.SO_ID, said, it, type["leave_status_code"].asInt, 0, "")) }
        return mapOf("UPDATED" to "$title applied for ${dates.size} day(s): ${dates.joinToString()}. Waiting for approval.")
    }

    private fun restDay(req: Req): Any {
        val (officer, said) = store.officerAt(req)
        val month = req.str("month").toIntOrNull()?.takeIf { it in 1..12 } ?: throw Refused("Invalid month")
        return restDays.filter { it["SO_ID"].asInt == officer.SO_ID && it["SA_ID"].asString == said && dayOf(it["calendar_date"].asString)?.monthValue == month }
            .sortedBy { dayOf(it["calendar_date"].asString) }
            .map {
                mapOf("calendar_date" to it["calendar_date"].asString, "emp_leave_description" to it["emp_leave_description"].asString,
                    "entitlements" to "", "leave_approved_by" to it["leave_approved_by"].asString,
                    "rest_day_working" to it["rest_day_working"].asString, "status" to 1)
            }
    }

    private fun publicHoliday(req: Req): Any {
        val (_, said) = store.officerAt(req)
        return holidays.filter { it["SA_ID"].asString == said }.sortedBy { dayOf(it["public_holiday_date"].asString) }.map {
            mapOf("holiday_description" to it["holiday_description"].asString, "holiday_img_path" to it["holiday_img_path"].asString,
                "public_holiday_date" to it["public_holiday_date"].asString,
                "public_holiday_day" to dayOf(it["public_holiday_date"].asString)!!.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                "public_holiday_working" to it["public_holiday_working"].asString)
        }
    }
}

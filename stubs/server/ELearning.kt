// Part of the stand-in server (see StubServer.kt): e-learning. The courses of the officer's companies with their
// slides, video and test questions; put_results stores each test's answers, photo and pass or fail.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser

class ELearning(private val store: Store) : Area {
    /** One officer's enrolment in one course (its course_trans_id), made when the course is first listed to the officer. */
    class Enrolment(val course_trans_id: Int, val SO_ID: Int, val course_id: Int) {
        var attempts = 0
        /** "1" passed, "0" failed, "" not taken; the latest attempt's. */
        var course_status = ""
        var user_photo = ""
        var course_test_qna = ""
        /** The latest attempt's answers that match the course's correct answers, counted here. */
        var correct_answers = 0
    }

    private val courses: List<JsonObject> = store.part("elearning").getAsJsonArray("courses")?.map { it.asJsonObject } ?: emptyList()
    val enrolments = ArrayList<Enrolment>()

    override fun routes(): Map<String, (Req) -> Any?> = mapOf(
        "get_course_list" to ::courseList,
        "get_course_slides" to ::slides,
        "get_course_video" to ::video,
        "get_course_questions" to ::questions,
        "put_results" to ::putResults
    )

    private fun coursesOf(officer: Officer) = courses.filter { officer.companies.contains(it["SA_ID"].asString) }

    private fun course(req: Req): JsonObject {
        val officer = store.officer(req)
        return coursesOf(officer).firstOrNull { it["course_id"].asString == req.str("course_id") } ?: throw Refused("Course not found")
    }

    private fun enrolment(officer: Officer, courseId: Int): Enrolment =
        enrolments.firstOrNull { it.SO_ID == officer.SO_ID && it.course_id == courseId }
            ?: Enrolment(5001 + enrolments.size, officer.SO_ID, courseId).also { enrolments.add(it) }

    private fun courseList(req: Req): Any {
        val officer = store.officer(req)
        return coursesOf(officer).map { course ->
            val enrolment = enrolment(officer, course["course_id"].asInt)
            mapOf(
                "sa_company_name" to store.company(course["SA_ID"].asString)["name"].asString,
                "course_id" to course["course_id"].asInt,
                "course_trans_id" to enrolment.course_trans_id,
                "course_name" to course["course_name"].asString,
                "course_desc" to course["course_desc"].asString,
                "course_duration" to course["course_duration"].asString,
                "course_image_path" to course["course_image_path"].asString,
                "so_login_id_fk" to officer.SO_ID,
                "course_taken" to if (enrolment.attempts > 0) 1 else 0,
                "course_status" to enrolment.course_status
            )
        }
    }

    private fun slides(req: Req): Any {
        val slides = course(req).getAsJsonArray("course_presentation")?.map { it.asString } ?: emptyList()
        if (slides.isEmpty()) throw Refused("This course has no slides yet")
        return mapOf("course_presentation" to slides.joinToString(";"))
    }

    private fun video(req: Req): Any {
        val video = course(req)["course_video"]?.asString ?: ""
        if (video.isEmpty()) throw Refused("This course has no video yet")
        return mapOf("course_video" to video)
    }

    private fun questions(req: Req): Any {
        val course = course(req)
        val questions = course.getAsJsonArray("questions") ?: throw Refused("This course has no test yet")
        if (questions.size() == 0) throw Refused("This course has no test yet")
        return TopLevel(questions, mapOf("total_pass_answer" to course["total_pass_answer"].asInt))
    }

    private fun putResults(req: Req): Any {
        val officer = store.officer(req)
        val enrolment = enrolments.firstOrNull { it.SO_ID == officer.SO_ID && it.course_trans_id.toString() == req.str("course_trans_id") }
            ?: throw Refused("Course not found")
        val photo = req.files["user_photo"] ?: throw Refused("Please take your photo before the test")
        val status = req.str("course_status")
        if (status != "0" && status != "1") throw Refused("Unknown course status")
        val answers = try { JsonParser().parse(req.str("course_test_qna")).asJsonArray } catch (e: Exception) { throw Refused("The answers could not be read") }
        val course = courses.first { it["course_id"].asInt == enrolment.course_id }
        enrolment.correct_answers = course.getAsJsonArray("questions").count { question ->
            val answer = answers.map { it.asJsonObject }.firstOrNull { it["id"]?.asInt == question.asJsonObject["id"].asInt }
            answer != null && answer["student_answer"]?.asInt == question.asJsonObject["correct_answer"].asInt
        }
        enrolment.attempts++
        enrolment.course_status = status
        enrolment.user_photo = photo
        enrolment.course_test_qna = answers.toString()
        return mapOf("UPDATE" to if (status == "1") "Test passed" else "Test failed")
    }
}

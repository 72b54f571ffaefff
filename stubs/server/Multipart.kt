// Part of the stand-in server (see StubServer.kt): reads a multipart/form-data body into text fields and stored files.
package stubs.server

import com.google.gson.JsonObject
import java.io.File
import java.util.UUID

object Multipart {
    fun parse(body: ByteArray, boundary: String, uploads: File): Req {
        val fields = JsonObject()
        val files = HashMap<String, String>()
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName == null) {
                fields.addProperty(name, String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
            } else {
                val stored = File(uploads, UUID.randomUUID().toString().take(8) + "_" + fileName.substringAfterLast('/'))
                stored.writeBytes(content.toByteArray(Charsets.ISO_8859_1))
                files[name] = "uploads/" + stored.name
            }
        }
        return Req(fields, files)
    }
}

/*
 * Posts JSON to the member server on a background thread and calls back on that thread with an
 * Api.Result; callers hand the result to the UI with onUi. baseUrl is set at start from the
 * api_base_url setting.
 */
package id.ralleto.membercard

import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

object Api {
    var baseUrl = ""

    class Result(val ok: Boolean, val status: Int, val json: JSONObject, val error: String)

    fun post(path: String, body: JSONObject, token: String?, callback: (Result) -> Unit) {
        thread { callback(call(path, body, token)) }
    }

    private fun call(path: String, body: JSONObject, token: String?): Result = try {
        val conn = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"; doOutput = true; connectTimeout = 10000; readTimeout = 15000
            setRequestProperty("Content-Type", "application/json")
            if (!token.isNullOrEmpty()) setRequestProperty("Authorization", "Bearer $token")
        }
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        val status = conn.responseCode
        val text = (if (status < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        conn.disconnect()
        val json = if (text.isBlank()) JSONObject() else JSONObject(text)
        Result(status in 200..299, status, json, json.optString("error").ifEmpty { "Terjadi kesalahan ($status)." })
    } catch (e: Exception) {
        Result(false, 0, JSONObject(), "Tidak dapat terhubung ke server.")
    }
}

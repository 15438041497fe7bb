package com.study.hanzi.manager

import android.content.Context
import com.study.hanzi.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * The one way the app calls its backend: a form POST to the server_url setting, off the main
 * thread. onSuccess gets the answer; onError gets the backend's message when it refuses (400), and
 * "502" when it cannot be reached or fails.
 */
object ServerApi {
    private lateinit var baseUrl: String

    fun init(context: Context) {
        baseUrl = context.getString(R.string.server_url)
    }

    fun post(path: String, params: Map<String, Any>, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // Each call gets its own thread, so answers can arrive in any order and never on the main
        // thread.
        thread {
            val (code, body) = try {
                val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                // Setting doOutput makes HttpURLConnection send a POST.
                connection.doOutput = true
                connection.outputStream.use { out ->
                    out.write(params.entries.joinToString("&") {
                        // Values are URL-encoded as UTF-8 but keys are not: "code" to "VIP 1"
                        // gives "code=VIP+1". mapOf keeps the given order.
                        it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
                    }.toByteArray())
                }
                val code = connection.responseCode
                // For error statuses errorStream holds the body, which is how a 400 message
                // reaches onError.
                code to (connection.errorStream ?: connection.inputStream).bufferedReader().use { it.readText() }
            } catch (e: IOException) {
                // Code 0 falls to the else branch, so a network failure reports "502".
                0 to ""
            }
            // Every status but 200 and 400, redirects included, reports "502".
            when (code) {
                200 -> onSuccess(body)
                400 -> onError(body)
                else -> onError("502")
            }
        }
    }
}

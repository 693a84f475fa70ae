/*
 * Intercepts every OkHttp call in the chain: it fails early without a network, replaces the
 * User-Agent, and for most paths logs the request as a curl command wrapped in a custom-scheme
 * deep link. It then times the call, logs status and size, and turns any non-2xx, non-3xx status
 * into an IOException carrying the response body. Along the way the companion helpers quote curl
 * arguments and read the request body as text.
 */
package com.allalin.articlelibrary.kits.http

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.IOException
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

/**
 * Holds the application context rather than the caller's one, so the interceptor can outlive an
 * activity without keeping it alive.
 */
class TWXHttpLogger(context: Context) : Interceptor {
    private val appContext = context.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        // Throws before the request goes out, with a localized message, so callers see one error
        // type for "offline" and for server failures.
        if (!TWXHttpKit.isReachable(appContext)) {
            throw IOException(appContext.resources.getString(R.string.error_no_network_connection))
        }

        val builder = chain.request().newBuilder()
        // Removing first means the built request carries exactly one User-Agent value instead of
        // adding to one set upstream.
        builder.removeHeader("User-Agent")
        builder.addHeader("User-Agent", "com.allalin.articlelibrary/" + TWXReaderSettings.twixlVersion() + " twixl/" + TWXReaderSettings.appVersion(appContext) + " android/" + Build.VERSION.SDK_INT)

        val request = builder.build()
        val requestMethod = request.method.uppercase(Locale.getDefault())
        val requestURL = request.url.toString()
        // The same path filter is applied again after the response, so excluded paths produce
        // neither the curl line nor the success or redirect line.
        if (shouldLogRequest(request)) {
            val logAsCurl = ArrayList<String?>()
            logAsCurl.add("curl")
            logAsCurl.add("-X")
            logAsCurl.add(escapeForCommandLine(requestMethod))
            logAsCurl.add(escapeForCommandLine(requestURL))

            // GET requests are logged as method and URL only; any other method also gets headers,
            // a default content type and the body.
            if (!requestMethod.equals("GET", ignoreCase = true)) {
                val headers = request.headers

                // Header names are lowercased and sorted case-insensitively, so repeated headers
                // land in one list and print in a stable order.
                val result = TreeMap<String, MutableList<String>>(String.CASE_INSENSITIVE_ORDER)

                var i = 0
                val size = headers.size
                while (i < size) {
                    val name = headers.name(i).lowercase(Locale.US)
                    var values: MutableList<String>? = result[name]
                    if (values == null) {
                        values = ArrayList<String>(2)
                        result[name] = values
                    }
                    values.add(headers.value(i))
                    i++
                }
                for (entry in result.entries) {
                    val key = entry.key
                    val value = entry.value
                    val concat = StringBuilder()
                    for (s in value) {
                        concat.append(s)
                    }

                    logAsCurl.add(escapeForCommandLine("-H"))
                    logAsCurl.add(escapeForCommandLine(key + ":" + concat))
                }

                // Adds a form-encoded content type when the request has none, so the copied
                // command sends the body the way a form post would.
                if (headers["Content-Type"] == null) {
                    logAsCurl.add(escapeForCommandLine("-H"))
                    logAsCurl.add(escapeForCommandLine("Content-Type: " + "application/x-www-form-urlencoded; charset=utf-8"))
                }

                // Add body
                logAsCurl.add(escapeForCommandLine("-d"))
                logAsCurl.add(escapeForCommandLine(bodyToString(request)))
            }

            val join = TextUtils.join(" ", logAsCurl)

            // The whole curl command goes into the "text" query parameter, which Uri.Builder
            // percent-encodes, so the log line is one openable link.
            val uri = Uri.Builder()
            uri.scheme("paw")
                .authority("new.document")
                .appendPath("open")
                .appendQueryParameter("text", join)
                .appendQueryParameter("importer", "com.luckymarmot.PawExtensions.cURLImporter")

            val deepLink = uri.build().toString()

            // Links that mention "password" (case-sensitive) and the analytics and problem-report
            // endpoints are not logged; only the password case leaves a note.
            if (deepLink.contains("password", ignoreCase = false) || requestURL.lowercase(Locale.getDefault()).endsWith("/reader/3/analytics-submit", ignoreCase = false) || requestURL.lowercase(Locale.getDefault()).endsWith("/reader/3/report-a-problem", ignoreCase = false)) {
                if (deepLink.contains("password", ignoreCase = false)) {
                    TWXLogger.info("\uD83D\uDC3E Open in Paw:  Not allowed. Request has username&password")
                }
            } else {
                TWXLogger.info("\uD83D\uDC3E $deepLink")
            }
        }

        // Elapsed time covers chain.proceed, so it includes any later interceptors as well as the
        // network round trip.
        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        val responseBody = response.body
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        val responseCode = response.code

        // contentLength() reports -1 when the size is not known in advance, and that value is what
        // gets formatted.
        val bytes = responseBody!!.contentLength();
        val responseSize = TWXFileKit.formattedFileSize(bytes)
        // 2xx logs a success line and 3xx a warning line; both return the response unchanged.
        if (responseCode in 200..299) {
            if (shouldLogRequest(request)) {
                TWXLogger.info("✅ " + requestMethod + " " + requestURL + " > " + responseCode + ", " + responseSize + " [" + tookMs + "ms]")
            }
        } else if (responseCode in 300..399) {
            if (shouldLogRequest(request)) {
                TWXLogger.info("⚠️ " + requestMethod + " " + requestURL + " > " + responseCode + ", " + responseSize + " [" + tookMs + "ms]")
            }
        } else {
            // Reading the body here consumes it, which is acceptable because this branch always
            // ends by throwing.
            val classMsg = responseBody.string()

            var body = classMsg?.replace("\n", "--");
            // Error lines are logged regardless of shouldLogRequest, with newlines replaced by
            // "--" so each stays on one line.
            TWXLogger.info("\uD83D\uDCA5 $requestMethod $requestURL > $responseCode, $responseSize [" + tookMs + "ms] (" + body + ")")
            if (request.body != null) {
                body = bodyToString(request).replace("\n", "--")
                // Prefers "password_value" when present; the slice from that name up to and
                // including the next '&' is removed. Example: "user=a&password=x&b=1" yields
                // "password=x&", leaving "user=a&b=1".
                if (body.contains("password", ignoreCase = false) || body.contains("password_value", ignoreCase = false)) {
                    val pwdString = (if (body.contains("password_value", ignoreCase = false)) "password_value" else "password")

                    val pwdTillEnd = body.substring(body.indexOf(pwdString, 0, ignoreCase = false))
                    val passSubstring = body.substring(body.indexOf(pwdString, 0, ignoreCase = false))
                    val ampersandIndex = passSubstring.indexOf("&", 0, ignoreCase = false)
                    // Without a following parameter the password runs to the end of the body
                    val substring = if (ampersandIndex >= 0) pwdTillEnd.substring(0, ampersandIndex + 1) else pwdTillEnd

                    TWXLogger.info("\uD83D\uDCA5 REQUEST BODY:" + body.replace(substring, ""))
                } else {
                    TWXLogger.info("\uD83D\uDCA5 REQUEST BODY:$body")
                }
            }


            // The server's error body becomes the exception message seen by the caller.
            throw IOException(classMsg)
        }

        return response
    }

    /**
     * Returns true if the request should be logged, based on the requestURL.
     */
    private fun shouldLogRequest(request: Request): Boolean {
        val requestURL: String = request.url.encodedPath
        // Both prefixes are matched case-sensitively against the encoded path, so
        // "/Reader/3/download" would still be logged.
        return !requestURL.startsWith("/reader/3/download", false) && !requestURL.startsWith("/twixl-platform", false)
    }

    companion object {
        /**
         * Wraps the argument in double quotes, doubling inner quotes, when it holds a quote, '@', '&' or a space.
         */
        private fun escapeForCommandLine(argument: String?): String? {
            if (argument == null) {
                return argument
            }
            if (!argument.contains("\"", ignoreCase = false) && !argument.contains("@", ignoreCase = false) && !argument.contains("&", ignoreCase = false) && !argument.contains(" ", ignoreCase = false)) {
                return argument
            }

            val dblQuote = Pattern.compile("\"")
            val escapedArgument = dblQuote.matcher(argument).replaceAll("\"\"")
            return "\"$escapedArgument\""
        }

        /**
         * Returns the body of a copy of the request as text.
         */
        private fun bodyToString(request: Request): String {
            // The body is written into an in-memory okio Buffer and decoded as UTF-8; with no body
            // the buffer stays empty and "" is returned.
            return try {
                val copy = request.newBuilder().build()
                val body = copy.body

                val buffer = Buffer()
                body?.writeTo(buffer)
                buffer.readUtf8()
            } catch (e: IOException) {
                "did not work"
            }
        }
    }
}

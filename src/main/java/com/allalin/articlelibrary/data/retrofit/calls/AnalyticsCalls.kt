/*
 * Posts analytics payloads to a server. Each call runs on its own newly started thread, so the
 * blocking OkHttp request stays off the caller's thread. analyticsCall builds a JSON body from
 * base values plus the given data, the app key and the device UUID. newAnalyticsCall posts
 * ready-made bytes through the gzip request builder to a separate endpoint. Both senders report
 * the same way: a 2xx status calls onResponse with the code, and anything else calls onFailure
 * with the body's "error" field or, failing that, the HTTP message. Every exception is caught and
 * passed to onFailure, and the callback always runs on the worker thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import org.json.JSONObject

object AnalyticsCalls: TWXRetrofitBase() {

    private fun sendAnalyticsData(environment: String?, context: Context?, analyticsData: JSONObject?, callback: TWXRetroCallback<Any?>) {
        try {
            // A null environment or context throws here or below and ends in the catch, so the
            // caller gets onFailure rather than a crash.
            val url = getApi(environment!!) + "analytics-submit"
            // Keys added next replace any same-named keys from the base values, and the body is
            // sent indented with four spaces.
            val data = JSONObject(TWXRetrofitBase.getBaseValues(context))
            data.put("analyticsData", analyticsData)
            data.put("appKey", TWXReaderSettings.applicationId())
            data.put("uuid", TWXDeviceKit.getUUID(context!!))
            val client = TWXHttpKit.getOkHttpClient(context, true, true).build()
            val response = client.newCall(TWXRetrofitBase.postRequest(context, url,
                null, data.toString(4)
            )).execute()
            val message = response.message
            val responseBody = response.body!!
            if (response.isSuccessful) {
                callback.onResponse(response.code, Object())
            } else {
                // An error body that is not JSON throws here and is reported through the catch
                // with the parse exception instead of the HTTP message.
                val errorResponse = JSONObject(responseBody.string())
                if (errorResponse.has("error")) {
                    val s = errorResponse.getString("error")
                    TWXLogger.error(s)
                    callback.onFailure(Throwable(errorResponse.getString("error")))
                } else {
                    TWXLogger.error(message)
                    callback.onFailure(Throwable(message))
                }
            }
            responseBody.close()
        } catch (e: Exception) {
            TWXLogger.error("Failed to send analytics", e)
            callback.onFailure(e)
        }
    }

    private fun sendGzipAnalyticsData(context: Context?, data: ByteArray, callback: TWXRetroCallback<Any?>) {
        try {
            val url = TWXRetrofitBase.getNewAnalyticsApi() + "submit"
            val client = TWXHttpKit.getOkHttpClient(context!!, false, true).build()
            val response = client.newCall(TWXRetrofitBase.postRequestGzip(url, data)).execute()
            val message = response.message
            val responseBody = response.body!!
            if (response.isSuccessful) {
                callback.onResponse(response.code, Object())
            } else {
                val errorResponse = JSONObject(responseBody.string())
                if (errorResponse.has("error")) {
                    val s = errorResponse.getString("error")
                    TWXLogger.error(s)
                    callback.onFailure(Throwable(errorResponse.getString("error")))
                } else {
                    TWXLogger.error(message)
                    callback.onFailure(Throwable(message))
                }
            }
            responseBody.close()
        } catch (e: Exception) {
            TWXLogger.error("Failed to send analytics", e)
            callback.onFailure(e)
        }
    }


    fun analyticsCall(context: Context?, environment: String?, analyticsData: JSONObject?, callback: TWXRetroCallback<Any?>) {
        // Each call starts an unpooled thread, so concurrent calls are not ordered relative to
        // each other.
        val analyticsThread = Thread { sendAnalyticsData(environment, context, analyticsData, callback) }
        analyticsThread.start()
    }

    fun newAnalyticsCall(
        context: Context?,
        data: ByteArray,
        callback: TWXRetroCallback<Any?>
    ) {
        val analyticsThread = Thread { sendGzipAnalyticsData(context, data, callback) }
        analyticsThread.start()
    }
}

/*
 * Signs a device in to a project's entitlement service and stores the returned token. signIn
 * checks reachability, then runs performSignIn on a single-use executor thread. performSignIn
 * calls trySignIn, which posts device fields and the URI's query parameters, reads the JSON reply,
 * and either schedules a callback itself or returns an exception. performSignIn turns a returned
 * exception into one onFailure on Main, using a JSON "error" field from its message when there is
 * one. A new token is written to the project in a database transaction before success is reported,
 * while an unchanged token skips the write.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Response
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.HashMap
import java.util.concurrent.Executors

object LoginCalls: TWXRetrofitBase() {

    /**
     * Problems are returned rather than thrown. Null means a callback will be invoked, on Main or
     * from the database task.
     */
    private fun trySignIn(context: Context, uri: Uri, project: TWXProject, collection: TWXCollection?,callback: TWXRetroCallback<Any?>) : Exception? {

        try {
            val params: MutableMap<String, String> = HashMap()
            params["do"] = "signin"
            params["app_id"] = TWXReaderSettings.appIdentifier(context)
            params["udid"] = TWXDeviceKit.getUUID(context)
            params["device_model"] = TWXDeviceKit.twxDeviceModel()
            params["app_version"] = TWXReaderSettings.appVersion(context)
            val parameterNames: Set<String> = uri.queryParameterNames
            try {
                for (name in parameterNames) {
                    val value = uri.getQueryParameter(name)
                    if (value != null) {
                        params[name] = value
                    }
                }
            } catch (e: Exception) {
                // Query parameters are copied after the defaults and so override them: a URI with
                // ?do=x&code=7 sends do=x instead of signin, plus code=7.
                return e
            }

            var response: Response? = null
            try {
                val url = TWXEntitlementsUtil.urlForAction(project, collection ,"signin", context)
                val client = TWXHttpKit.getOkHttpClient(context, true, true).build()
                response = client.newCall(TWXRetrofitBase.postRequest(context, url, params, null)).execute()
            } catch (e: Exception) {
                return e
            }
            val response1 = response

            // Non-null here because any exception from the call already returned. A body that is
            // not JSON, including an empty one, makes trySignIn return the parse exception.
            val responseCode = response1!!.code
            val responseBody = response1.body!!

            var jsonResponse: JSONObject? = null
            try {
                jsonResponse = JSONObject(responseBody.string())
            } catch (e: Exception) {
                return e
            }

            // An HTTP 500 reply goes through the same token check as a 2xx one, so a 500 that
            // carries a token still signs in.
            if (response1.isSuccessful || HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode
            ) {
                try {
                    // A missing or empty token is a failure that uses the reply's non-empty
                    // "error" text if present, else "Token is missing". Null is returned because
                    // the callback is already scheduled.
                    if (!jsonResponse!!.has("token") || TextUtils.isEmpty(jsonResponse.getString("token"))
                    ) {
                        if (jsonResponse.has("error") && !TextUtils.isEmpty(jsonResponse.getString("error"))
                        ) {
                            val error = jsonResponse.getString("error")
                            CoroutineScope(Dispatchers.Main).launch {
                                callback.onFailure(Throwable(error))
                            }
                            return null
                        }
                        CoroutineScope(Dispatchers.Main).launch {
                            callback.onFailure(Throwable("Token is missing"))
                        }
                        return null
                    }
                } catch (e: Exception) {
                    return e
                }

                try {
                    val token = jsonResponse.getString("token")
                    // The comparison ignores case, so a token that differs only in letter case
                    // counts as unchanged and nothing is written.
                    if (token.equals(project.entitlementToken, ignoreCase = true)) {
                        // Called back on Main like the other paths. The body was already read by
                        // string(), so it cannot be read again.
                        CoroutineScope(Dispatchers.Main).launch {
                            callback.onResponse(responseCode, responseBody)
                        }
                        return null
                    }

                   // The new token is set on the project and inserted inside one transaction.
                   // Login tracking, the session start and the success callback happen only in
                   // onResult.
                   TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
                       override fun executeQuery(database: TWXDatabase): Any? {

                           database.runInTransaction(Runnable {
                               project.entitlementToken = token
                               database.projectsDao()!!.insert(project)
                           })

                           return null
                       }

                       override fun onResult(result: Any?) {
                           TWXLogger.info("Entitlement LOGIN succeed")
                           TWXNewAnalyticsService.getInstance(context)!!.trackEntitlementLogin(project)
                           TWXNewAnalyticsService.getInstance(context)!!.startSessionForProject(project)
                          // Unlike the other paths, this callback is not posted to Main; it runs
                          // wherever the database helper delivers onResult.
                          callback.onResponse(responseCode, responseBody)
                       }
                   })
                } catch (e: Exception) {
                    return e
                }
            } else {
                try {

                    // Any other status fails with the reply's "error" text if that key exists,
                    // else with the HTTP status message.
                    if (jsonResponse!!.has("error")) {
                        val error = jsonResponse.getString("error")
                        TWXLogger.error(error)
                        CoroutineScope(Dispatchers.Main).launch {
                            callback.onFailure(RuntimeException(error))
                        }
                        return null
                    }
                    TWXLogger.error(response1.message)
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onFailure(RuntimeException(response1.message))
                    }
                    return null
                } catch (e: Exception) {
                    return e
                }
            }
        } catch (e: Exception) {
            return e
        }

        // Reached after the database task is handed off, so null tells performSignIn the callback
        // is pending.
        return null
    }


    private fun performSignIn(context: Context, uri: Uri, project: TWXProject, collection: TWXCollection?, callback: TWXRetroCallback<Any?>) {

        try {

            val ex = trySignIn(context, uri, project, collection, callback)
            if (ex != null) {
                // Rethrowing sends every returned problem through the one catch below, so each
                // ends in a single onFailure on Main.
                throw ex
            } else {
                return
            }


        } catch (e: Exception) {
            var cause = e

            // Attempt to parse error message from response body JSON
            try {
                // An exception whose message is itself JSON with an error key is replaced by that
                // text, so a message {"error":"expired"} becomes "expired". Messages that fail to
                // parse keep their own text.
                if (cause.message != null) {
                    val responseBodyString = cause.message
                    val responseBody = JSONObject(responseBodyString!!)
                    if (responseBody.has("error")) {
                        val errorMessage = responseBody.getString("error")
                        cause = Exception(errorMessage)
                    }
                }
            } catch (ignored: Exception) { /* ignore error */
            }
            val errorMessage = cause.message
            TWXLogger.error("Failed to sign in", errorMessage)
            CoroutineScope(Dispatchers.Main).launch {
                callback.onFailure(RuntimeException(errorMessage))
            }
        }
    }



    fun signIn(context: Context?, project: TWXProject, collection: TWXCollection?, uri: Uri, callback: TWXRetroCallback<Any?>) {
        // With no network, the failure is reported straight away on the caller's thread rather
        // than on Main, and no thread is started.
        if (!TWXHttpKit.isReachable(context!!)) {
            TWXLogger.error("Failed to send history data, no network connection")
            callback.onFailure(Throwable("no network connection!"))
            return
        }
        val myExecutor = Executors.newSingleThreadExecutor()
        myExecutor.execute { performSignIn(context, uri, project, collection, callback) }
        // shutdown lets the one queued sign-in finish and only stops the executor from taking more
        // work, so each call gets its own thread.
        myExecutor.shutdown()
    }
}

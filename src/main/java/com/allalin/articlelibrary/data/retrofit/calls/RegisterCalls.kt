/*
 * Registers this device with the distribution API. One call sends a push token and stores it
 * locally once the server accepts it; the other marks the device as a test device for a project.
 * Both enqueue asynchronously and override TWXCallback.onResponse, so a reply whose result is not
 * ok becomes a failure rather than a success.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import retrofit2.Call
import retrofit2.Response

object RegisterCalls : TWXRetrofitBase() {

    /**
     * The application id is sent in both platform arguments. A null projectId throws here, before
     * any request is made, instead of reaching the callback.
     */
    fun register(context: Context?, projectId: String?, token: String, callback: TWXRetroCallback<RegisterModel>) {
        val platform = TWXReaderSettings.applicationId()
        getDistributionApi(
            context,
            projectId!!,
            true
        )!!.registerPushToken(getBaseValues(context), token, platform, platform)
            ?.enqueue(object : TWXCallback<RegisterModel>(callback) {
                override fun onResponse(call: Call<RegisterModel?>, response: Response<RegisterModel?>) {
                    val mb = response.body()
                    // The result ok is matched ignoring case. The token is saved before the
                    // callback hears of success, so a listener that reads preferences sees the new
                    // token.
                    if (mb != null && mb.result.equals("ok", true)) {
                        TWXPreferences.setPushNotificationToken(token, context!!)
                        TWXLogger.info("Register succeeded: $token")
                        super.onResponse(call, response)
                    } else if (mb != null) {
                        TWXLogger.error(mb.error)
                        super.onFailure(call, RuntimeException(mb.error))
                    } else {
                        // A missing body, as with an error status, is reported with the HTTP code,
                        // for example Register failed: HTTP 500.
                        super.onFailure(call, RuntimeException("Register failed: HTTP ${response.code()}"))
                    }

                }
            })
    }

    fun registerTestDevice(context: Context?, project: TWXProject, callback: TWXRetroCallback<RegisterModel>) {
        getDistributionApi(context, project.id, true)!!
            .registerTestDevice(getBaseValues(context), project.id)
            ?.enqueue(object : TWXCallback<RegisterModel>(callback) {
                override fun onResponse(call: Call<RegisterModel?>, response: Response<RegisterModel?>) {
                    val mb = response.body()
                    // Uses the same acceptance rule as register, but nothing is stored on success.
                    if (mb != null && mb.result.equals("ok", true)) {
                        super.onResponse(call, response)
                    } else if (mb != null) {
                        TWXLogger.error(mb.error)
                        super.onFailure(call, RuntimeException(mb.error))
                    } else {
                        super.onFailure(call, RuntimeException("Register test device failed: HTTP ${response.code()}"))
                    }

                }
            })
    }
}

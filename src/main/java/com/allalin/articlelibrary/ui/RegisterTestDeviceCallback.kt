/*
 * Reports the outcome of a test-device registration request to the user through TWXAlerter on the
 * given activity.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel

class RegisterTestDeviceCallback(private val context: Activity) : TWXRetroCallback<RegisterModel>() {

    /**
     * The success message is shown for any statusCode and model; neither is read.
     */
    override fun onResponse(statusCode: Int, model: RegisterModel?) {
        TWXAlerter.showMessage(
            R.string.settings_register_test_device_title,
            R.string.settings_register_test_device_success,
            R.string.ok,
            context,
            null)
    }

    override fun onFailure(e: Throwable?) {
        TWXAlerter.showError(e!!.message, context)
    }
}

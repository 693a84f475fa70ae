package com.allalin.articlelibrary

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.robolectric.RuntimeEnvironment

/**
 * Firebase is started on a device by its init provider from the google-services values, which a
 * test device lacks; the screens' Firebase.analytics needs a default app.
 */
object Firebase {
    fun startForTests() {
        val context = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("patrones").setApiKey("test").build())
        }
    }
}

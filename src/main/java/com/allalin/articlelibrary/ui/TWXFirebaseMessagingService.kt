package com.allalin.articlelibrary.ui

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Receives the push token Firebase Messaging gives this device and registers it with the
 * server (RegisterCalls.register stores it once the server accepts it).
 */
class TWXFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        RegisterCalls.register(this, TWXReaderSettings.projectId(), token, TWXRetroCallback<RegisterModel>())
    }
}

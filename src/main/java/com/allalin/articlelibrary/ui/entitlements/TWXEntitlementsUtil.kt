package com.allalin.articlelibrary.ui.entitlements

import android.content.Context
import android.net.Uri
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings

/**
 * Builds the URLs of the publisher's entitlement server (project.entitlementsUrl): the action goes
 * in the "do" parameter, with the app, the collection asked for and one value (a token, an error).
 */
object TWXEntitlementsUtil {

    fun urlForAction(project: TWXProject, collection: TWXCollection?, action: String, context: Context?): String {
        return urlForAction(project, collection, action, null, null, context)
    }

    fun urlForAction(project: TWXProject, collection: TWXCollection?, action: String, key: String?, value: String?, context: Context?): String {
        val builder = Uri.parse(project.entitlementsUrl.orEmpty()).buildUpon()
            .appendQueryParameter("do", action)
            .appendQueryParameter("app_id", TWXReaderSettings.applicationId())
        if (collection != null) {
            builder.appendQueryParameter("collection_id", collection.id)
        }
        if (key != null) {
            builder.appendQueryParameter(key, value.orEmpty())
        }
        return builder.build().toString()
    }
}

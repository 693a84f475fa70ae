package com.allalin.articlelibrary.ui.entitlements

import android.content.Context
import android.net.Uri
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit

/**
 * Builds the URLs of the publisher's login (the project's entitlements URL): the sign-in form,
 * the sign-in and register posts and the signed-in, sign-out and error pages. The action is the
 * last path part; the app, device and collection ride along as query parameters, as does one
 * value of the action (a token or an error).
 */
object TWXEntitlementsUtil {

    fun urlForAction(project: TWXProject, collection: TWXCollection?, action: String, context: Context?): String {
        return urlForAction(project, collection, action, null, null, context)
    }

    fun urlForAction(project: TWXProject, collection: TWXCollection?, action: String, key: String?, value: String?, context: Context?): String {
        val builder = Uri.parse(project.entitlementsUrl).buildUpon().appendPath(action)
        if (context != null) {
            builder.appendQueryParameter("app_id", TWXReaderSettings.appIdentifier(context))
            builder.appendQueryParameter("udid", TWXDeviceKit.getUUID(context))
        }
        if (collection != null) {
            builder.appendQueryParameter("collection_id", collection.id)
        }
        if (key != null && value != null) {
            builder.appendQueryParameter(key, value)
        }
        return builder.build().toString()
    }
}

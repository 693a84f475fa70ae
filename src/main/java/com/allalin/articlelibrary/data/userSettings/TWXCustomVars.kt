package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

/**
 * Custom variables of a project: set by web content through a `tp-set-custom-vars` link (its
 * query parameters), kept between starts, handed to web pages (`tp-get-custom-vars`) and sent to
 * the server with the project request.
 */
class TWXCustomVars private constructor() {

    private fun preferences(context: Context, projectId: String): SharedPreferences =
        context.applicationContext.getSharedPreferences("TWXCustomVars.$projectId", Context.MODE_PRIVATE)

    /** All custom variables of the project. */
    fun all(context: Context, projectId: String): Map<String, String?> =
        preferences(context, projectId).all.mapValues { it.value?.toString() }

    /**
     * Stores each query parameter of [uri] as a custom variable of the project.
     * @return whether a value changed, so the project must be reloaded with the new values.
     */
    fun process(context: Context, uri: Uri, projectId: String): Boolean {
        val preferences = preferences(context, projectId)
        val editor = preferences.edit()
        var changed = false
        for (key in uri.queryParameterNames) {
            val value = uri.getQueryParameter(key)
            if (preferences.getString(key, null) != value) {
                editor.putString(key, value)
                changed = true
            }
        }
        editor.apply()
        return changed
    }

    companion object {
        @get:JvmName("instanceValue")
        val instance = TWXCustomVars()

        fun getInstance(): TWXCustomVars = instance
    }
}

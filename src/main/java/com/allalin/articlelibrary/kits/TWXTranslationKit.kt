package com.allalin.articlelibrary.kits

import android.content.Context

/** Helper to translate items from a resource string. */
object TWXTranslationKit {

    //region Public methods

    /**
     * Translates a string resource.
     * @param [context] Current application context.
     * @param [stringRes] Resource xml string.
     * @return [String] Translated string if found, else "Not found: " followed by the resource id.
     */
    fun translate(context: Context, stringRes: Int): String {
        return try {
            context.resources.getString(stringRes)
        } catch (e: Exception) {
            "Not found: $stringRes"
        }
    }

    //endregion

}

package com.allalin.articlelibrary.kits

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The Gson set-up shared by the server's JSON (Retrofit) and the models' JSON columns: keys are
 * the models' @SerializedName values, else their field names; dates are ISO 8601 texts.
 */
object TWXGsonKit {

    val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
        .create()
}

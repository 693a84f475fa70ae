/*
 * Stores a TWXTextLayer list as JSON text through the shared Gson instance, using a TypeToken so
 * the element type survives decoding. A null column, or the text null, reads back as an empty
 * list. The decoded result is asserted non-null.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.kits.TWXGsonKit

object ListTextLayerConverter {

    @TypeConverter
    @JvmStatic
    fun toJsonString(list: List<TWXTextLayer>?): String = TWXGsonKit.gson.toJson(list)

    @TypeConverter
    @JvmStatic
    fun toList(str: String?): List<TWXTextLayer> {
        val type = object : TypeToken<List<TWXTextLayer?>?>() {}.type
        if (str == null || str == "null") return emptyList()
        return TWXGsonKit.gson.fromJson<List<TWXTextLayer>>(str, type)!!
    }
}

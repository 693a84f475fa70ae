/*
 * Stores a TWXImageLayer list as JSON text through the shared Gson instance, using a TypeToken so
 * the element type survives decoding. A null column, or the text null written for a null list,
 * reads back as an empty list.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.kits.TWXGsonKit

object ImageListLayerConverter {

    @TypeConverter
    @JvmStatic
    fun toJsonString(list: List<TWXImageLayer>?): String = TWXGsonKit.gson.toJson(list)

    @TypeConverter
    @JvmStatic
    fun toList(str: String?): List<TWXImageLayer> {
        val type = object : TypeToken<List<TWXImageLayer?>?>() {}.type
        if (str == null || str == "null") return emptyList()
        return TWXGsonKit.gson.fromJson(str, type)
    }
}

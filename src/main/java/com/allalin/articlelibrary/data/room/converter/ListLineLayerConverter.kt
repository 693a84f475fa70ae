/*
 * Stores a TWXLineLayer list as JSON text through the shared Gson instance, using a TypeToken so
 * the element type survives decoding. A null column, or the text null written for a null list,
 * reads back as an empty list.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.kits.TWXGsonKit

object ListLineLayerConverter {

    @TypeConverter
    @JvmStatic
    fun toJsonString(list: List<TWXLineLayer>?): String = TWXGsonKit.gson.toJson(list)

    @TypeConverter
    @JvmStatic
    fun toList(str: String?): List<TWXLineLayer> {
        val type = object : TypeToken<List<TWXLineLayer?>?>() {}.type
        if (str == null || str == "null") return emptyList()
        return TWXGsonKit.gson.fromJson(str, type)
    }
}

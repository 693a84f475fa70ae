/*
 * Stores a TWXTocStyle as JSON text through the shared Gson instance and reads it back with a
 * TypeToken. Unlike the colour converter, a null column decodes to null rather than to a default
 * style.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.kits.TWXGsonKit

object TocStyleConverter {

    @TypeConverter
    @JvmStatic
    fun toJsonString(style: TWXTocStyle?): String = TWXGsonKit.gson.toJson(style)

    @TypeConverter
    @JvmStatic
    fun toTocStyle(value: String?): TWXTocStyle? {
        val type = object : TypeToken<TWXTocStyle>() {}.type
        return TWXGsonKit.gson.fromJson(value, type)
    }
}

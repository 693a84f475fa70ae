/*
 * Stores a TWXColor as JSON text through the shared Gson instance. A null colour is written as the
 * text null, and reading null back yields a default TWXColor rather than null.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.kits.TWXGsonKit

object ColorStyleConverter {

    @TypeConverter
    @JvmStatic
    fun toJsonString(color: TWXColor?): String = TWXGsonKit.gson.toJson(color)

    @TypeConverter
    @JvmStatic
    fun toTWXColor(value: String?): TWXColor = TWXGsonKit.gson.fromJson(value, TypeToken.get(TWXColor::class.java)) ?: TWXColor()
}

package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import org.json.JSONObject

/**
 * Stores the text and image libraries of a content item (string maps) as JSON objects.
 */
class MapConverters {

    @TypeConverter
    fun fromMap(map: Map<String, String>?): String? = map?.let { JSONObject(it).toString() }

    /** Every key of the stored object, a null value read as the text "null"; null or empty text gives an empty map. */
    @TypeConverter
    fun toMap(value: String?): Map<String, String> {
        val map = HashMap<String, String>()
        if (value.isNullOrEmpty()) return map
        val jsonObject = JSONObject(value)
        for (key in jsonObject.keys()) {
            map[key] = jsonObject.get(key).toString()
        }
        return map
    }

    /** Like toMap, but keys whose value is null are left out. */
    fun toMapWithNullableKeys(value: String?): Map<String, String> {
        val map = HashMap<String, String>()
        if (value.isNullOrEmpty()) return map
        val jsonObject = JSONObject(value)
        for (key in jsonObject.keys()) {
            if (!jsonObject.isNull(key)) {
                map[key] = jsonObject.getString(key)
            }
        }
        return map
    }
}

/*
 * Stores a String-to-String map in a Room column as JSON object text using org.json, and writes a
 * null map as {}. Reading copies each key with getString. If parsing fails, the error is logged
 * and the map built up to that point is returned instead of throwing; when the text itself is not
 * valid JSON, that map is empty.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.allalin.articlelibrary.kits.core.TWXLogger
import org.json.JSONException
import org.json.JSONObject

object StringMapConverter {
    @TypeConverter
    @JvmStatic
    fun toString(map: Map<String, String>?): String {
        if (map == null) return JSONObject().toString()
        return JSONObject(map).toString()
    }

    @TypeConverter
    @JvmStatic
    fun toMap(value: String): Map<String, String> {
        val map = HashMap<String, String>()
        try {
            val jsonObject = JSONObject(value)
            val keysItr = jsonObject.keys()
            if (keysItr != null) {
                while (keysItr.hasNext()) {
                    val key = keysItr.next()
                    map[key] = jsonObject.getString(key)
                }
            }
        } catch (e: JSONException) {
            TWXLogger.error(e)
        }
        return map
    }
}

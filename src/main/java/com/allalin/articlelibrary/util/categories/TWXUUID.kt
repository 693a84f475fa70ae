package com.allalin.articlelibrary.util.categories

import java.util.UUID
import java.util.regex.Pattern

object TWXUUID {
    /**
     * Convert UUID to String, without dash characters.
     */
    fun toUUIDString(): String {
        val uuid = UUID.randomUUID().toString()
        // The 36-character random UUID becomes 32 hex characters.
        return Pattern.compile("-").matcher(uuid)
            .replaceAll("")
    }
}

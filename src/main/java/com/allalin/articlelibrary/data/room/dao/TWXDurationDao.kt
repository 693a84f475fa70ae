/*
 * Declares insert, list-by-project and delete-by-project operations on duration rows, each taking
 * a nullable project id.
 */
package com.allalin.articlelibrary.data.room.dao

import com.allalin.articlelibrary.data.room.models.TWXDuration

/**
 * Subscription durations table.
 */
interface TWXDurationDao {
    fun insert(vararg items: TWXDuration)
    fun getByProjectId(projectId: String?): List<TWXDuration>
    fun deleteAllByProjectId(projectId: String?)
}

/*
 * Deletes the `projects` row whose `id` equals the given TWXProject's id; bind supplies the
 * query's single value from entity.id.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.c_2
import com.allalin.articlelibrary.data.room.models.TWXProject

class ProjectDeleteAdapter : c_2<TWXProject>() {
    override fun createQuery(): String = "DELETE FROM `projects` WHERE `id` = ?"

    override fun bind(statement: r4.c_2, entity: TWXProject) {
        statement.F(1, entity.id)
    }
}

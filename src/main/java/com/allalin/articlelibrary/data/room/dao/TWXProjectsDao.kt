/*
 * Declares storage operations for projects: inserting, removing and clearing rows, and plain list
 * and by-id reads. It also declares paged DataSource.Factory results for the three search variants
 * and the full list. The last visited project is offered both as LiveData and as a direct read.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Projects table: stored projects, their searches and the last visited one.
 */
interface TWXProjectsDao {
    fun insert(vararg items: TWXProject)
    fun remove(project: TWXProject)
    fun clearAll()
    fun getAll(): List<TWXProject>
    fun searchDatasource(owner: String?, query: String?): DataSource.Factory<Int, TWXProject>
    fun searchDatasource(owner: String?, showUnpublished: Boolean, query: String?): DataSource.Factory<Int, TWXProject>
    fun searchDatasource(query: String?): DataSource.Factory<Int, TWXProject>
    fun getDatasource(): DataSource.Factory<Int, TWXProject>
    fun getLastVisitedLiveData(): LiveData<TWXProject?>
    fun getLastVisitedProject(): TWXProject?
    fun getProjectById(id: String?): TWXProject?
}

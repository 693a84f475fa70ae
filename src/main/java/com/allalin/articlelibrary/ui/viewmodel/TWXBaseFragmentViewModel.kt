/*
 * Base view model for fragment screens: it keeps the current project in an observable field for
 * data binding and resolves string resources through the given activity.
 */
package com.allalin.articlelibrary.ui.viewmodel

import android.app.Activity

import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment

import com.allalin.articlelibrary.data.room.models.TWXProject

open class TWXBaseFragmentViewModel<T : Fragment>(project: TWXProject?, var activity: Activity, var switcher: TWXFragmentSwitcher) : TWXBaseViewModel() {

    /**
     * This field is set once in init from the nullable constructor argument, and setting it again
     * notifies any bound observers.
     */
    var project: ObservableField<TWXProject> = ObservableField()

    init {
        this.project.set(project)
    }

    fun getString(resId: Int): String {
        return activity.getString(resId)
    }

    fun getString(resId: Int, vararg formatArgs: Any): String {
        return activity.getString(resId, *formatArgs)
    }

}

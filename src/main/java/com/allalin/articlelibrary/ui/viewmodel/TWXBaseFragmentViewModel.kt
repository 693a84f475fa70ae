package com.allalin.articlelibrary.ui.viewmodel

import android.app.Activity

import androidx.databinding.m_2
import androidx.fragment.app.d0_2

import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * The activity is kept so string resources can be resolved from the view model.
 */
open class TWXBaseFragmentViewModel<T : d0_2>(project: TWXProject?, var activity: Activity, var switcher: TWXFragmentSwitcher) : TWXBaseViewModel() {

    var project: m_2 = m_2()

    init {
        // The nullable project is handed to the wrapper once at construction.
        this.project.a(project)
    }

    fun getString(resId: Int): String {
        return activity.getString(resId)
    }

    fun getString(resId: Int, vararg formatArgs: Any): String {
        return activity.getString(resId, *formatArgs)
    }

}

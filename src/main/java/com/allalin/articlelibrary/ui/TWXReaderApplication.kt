/*
 * Application singleton that runs the startup and shutdown work of the reader's kits and tracks
 * whether the app has gone to the background. startActivityTransitionTimer and
 * stopActivityTransitionTimer work as a pair around activity switches. Start schedules a task
 * that, after 2000 ms, flags the app as backgrounded and turns analytics collection off. A stop
 * within that window cancels the task, and a stop after it turns collection back on.
 * isWasInBackground is the state both methods share.
 */
package com.allalin.articlelibrary.ui

import android.app.Application

import android.app.Application as BaseApplication

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXPicassoKit
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.analytics.providers.TWXNewAnalyticsProvider
import com.allalin.pdflibrary.handler.TWXPicassoHandler

import java.util.Timer
import java.util.TimerTask

/**
 * This is the parent Reader application class - the application singleton
 */
class TWXReaderApplication : BaseApplication() {
    /**
     * Starts as true, so the first stopActivityTransitionTimer call also enables analytics
     * collection.
     */
    var isWasInBackground: Boolean = true
        private set
    private var mActivityTransitionTimer: Timer? = null
    private var mActivityTransitionTimerTask: TimerTask? = null

    override fun onCreate() {
        super.onCreate()
        TWXTasks.performStartupTasks(this)
        TWXPicassoKit.performStartupTasks(this)
        TWXNewAnalyticsService.getInstance(this)?.addAnalyticsProvider(TWXNewAnalyticsProvider())
    }

    override fun onTerminate() {
        super.onTerminate()
        TWXPicassoHandler.getInstance(this)!!.destroyLast()
        TWXDatabaseHelper.closeDatabase()
        TWXTasks.performShutdownTasks(this, null)
    }

    /**
     * Callbacks whose class name starts with the Google measurement package prefix are silently
     * dropped, and all others register as usual.
     */
    override fun registerActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        // Ignore callbacks registered by Google Analytics measurement
        if (!callback.javaClass.name.startsWith("com.google.android.gms.measurement.")) {
            super.registerActivityLifecycleCallbacks(callback)
        }
    }

    fun startActivityTransitionTimer(callback: TWXCallback?) {
        mActivityTransitionTimer = Timer()
        mActivityTransitionTimerTask = object : TimerTask() {
            // Runs on the Timer's own thread, so the callback is invoked off the main thread.
            override fun run() {
                this@TWXReaderApplication.isWasInBackground = true
                TWXNewAnalyticsService.getInstance(this@TWXReaderApplication)?.setAnalyticsCollectionEnabled(false)
                callback?.callback()
            }
        }
        mActivityTransitionTimer!!.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS.toLong())
    }

    fun stopActivityTransitionTimer() {
        if (mActivityTransitionTimerTask != null) {
            mActivityTransitionTimerTask!!.cancel()
        }
        if (mActivityTransitionTimer != null) {
            mActivityTransitionTimer!!.cancel()
        }
        // Collection is re-enabled only on the first call or after the timer task has fired; a
        // stop within 2000 ms of the start leaves it unchanged.
        if (this.isWasInBackground) {
            TWXNewAnalyticsService.getInstance(this)?.setAnalyticsCollectionEnabled(true)
        }
        this.isWasInBackground = false
    }

    companion object {
        private const val MAX_ACTIVITY_TRANSITION_TIME_MS = 2000
    }
}

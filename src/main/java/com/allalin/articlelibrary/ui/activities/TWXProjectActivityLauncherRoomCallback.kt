/*
 * Reloads the project after the launcher returns, then branches on the result code: success loads
 * the project, 400 in reviewer mode closes the screen and stops offline downloading, and anything
 * else sends the user to entitlements.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.View

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit

import java.util.Timer
import java.util.TimerTask

/**
 * TWXProjectActivityLauncherRoomCallback
 * loads the project when the launcher returns
 * resultCode from the launcher result
 */
class TWXProjectActivityLauncherRoomCallback(private val activity: TWXProjectActivity, private val resultCode:Int): RoomCallback<Any?>{

    override fun executeQuery(database: TWXDatabase): Any? {
        // Exceptions are swallowed, so on failure the static project keeps its previous value and
        // that value is returned.
        try{
            TWXProjectActivity.project = database.projectsDao()!!.getProjectById(activity.projectId)
        }catch (e:Exception){
        }

        return TWXProjectActivity.project

    }

    override fun onResult(result: Any?) {
        if(resultCode== Activity.RESULT_OK){
            activity.loadProject()
            activity.needsEntitlementRecall=false
        }else if(resultCode==400 && TWXReaderSettings.isReviewerMode()){
            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, activity.context!!)
            activity.stopDownloadingOffline()
        }else{

            val handler = Handler(Looper.getMainLooper())
            val timer = Timer()
            // The task first runs after SECOND_IN_MILLIS/2 = 500 ms and posts its work to the main
            // looper, where views may be touched; the posted block cancels and purges the timer,
            // which ends the 500 ms repeats.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    handler.post(Runnable {
                        activity.layoutProjectLoadingBinding.btnClose.visibility=View.GONE
                        activity.navigateToEntitlements()
                        activity.needsEntitlementRecall = true;
                        timer.cancel()
                        timer.purge()
                    })
                }
            }, DateUtils.SECOND_IN_MILLIS/2, DateUtils.SECOND_IN_MILLIS/2)

        }
    }
}// END -- TWXProjectActivityLauncherRoomCallback

package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.allalin.articlelibrary.Firebase
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The launcher that the manifest names loads the project from the stand-in server and opens its
 * root collection.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectActivityTest {

    @After
    fun closeDatabase() {
        TWXDatabaseHelper.closeDatabase()
    }

    @Test
    fun launcherLoadsTheProjectAndOpensTheRootCollection() {
        Firebase.startForTests()
        val app = RuntimeEnvironment.getApplication()
        TWXTestServer(app).use {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
            assertEquals(TWXProjectActivity::class.java.name, info.name)
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(info.name) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, launcher.setClassName(app, info.name)).setup().get()
            var next: Intent? = null
            val end = System.currentTimeMillis() + 30_000
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
                next = shadowOf(activity).nextStartedActivity
            }
            assertEquals(TWXBrowseCollectionActivity::class.java.name, next!!.component!!.className)
            assertEquals("home", next.getParcelableExtra<TWXCollection>("collection")!!.id)
        }
    }
}

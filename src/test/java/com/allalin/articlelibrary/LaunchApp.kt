package com.allalin.articlelibrary

import android.app.Activity
import android.content.Intent
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Starts the app as a launcher would: the stand-in distribution server runs, the activity that
 * the manifest names for MAIN/LAUNCHER is started, and every screen it opens in turn is started
 * too. Each screen reached leaves target/screenshots/<n>-<screen>.png and prints its visible texts.
 * Run by name (left out of the normal test run): mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        Firebase.startForTests()
        TWXTestServer(app).use {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
            var intent: Intent? = launcher.setClassName(app, info.name)
            var screen = 0
            while (intent != null && screen < 4) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
                // lets the screen's database tasks, server calls and downloads finish
                runMainLooper(30, Duration.ofMillis(50)) { shadowOf(activity).peekNextStartedActivity() != null }
                val next = shadowOf(activity).nextStartedActivity
                screen++
                val png = Screens.png(activity, "$screen-${cls.simpleName}")
                println("== screen $screen: ${cls.name}\n== screenshot $png")
                Screens.visibleTexts(activity.window.decorView).forEach { println("   text: $it") }
                intent = next
            }
            TWXDatabaseHelper.closeDatabase()
        }
    }
}

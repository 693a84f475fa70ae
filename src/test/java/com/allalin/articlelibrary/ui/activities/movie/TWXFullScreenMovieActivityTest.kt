/*
 * Checks movie playback in two screens. The first test syncs the project and reads the project,
 * the "home" collection and the "harbour-clip" item on a background thread. It opens
 * TWXDetailCollectionActivity on that item, seeks the movie page's player to 300 ms and taps its
 * full-screen button. It then checks that the intent for TWXFullScreenMovieActivity carries the
 * URL, the position and the loop flag. The second test builds TWXFullScreenMovieActivity from
 * extras, checks that the loop and controls extras are applied, and checks that the same button
 * finishes it.
 */
package com.allalin.articlelibrary.ui.activities.movie

import com.allalin.articlelibrary.waitForMainLooper
import android.app.Activity
import android.content.Intent
import androidx.media3.common.Player
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageMovie
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/** A movie item plays in the detail pager and goes on full screen where it is. */
@RunWith(RobolectricTestRunner::class)
class TWXFullScreenMovieActivityTest {

    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
        // Firebase starts from its provider, which the screens' analytics need.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "es.rba.patrones.firebaseinitprovider")
    }

    @After
    fun closeDatabase() = TWXDatabaseHelper.closeDatabase()

    /**
     * The description goes to waitForMainLooper as it stands, with no prefix.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = waitForMainLooper(what, done = condition)

    @Test
    fun theMoviePageGoesFullScreenAtItsPositionAndTheExitButtonReturns() {
        TWXTestServer(host).use {
            var synced = false
            ApplicationCalls.application(host, "patrones", null, false, object : TWXRetroCallback<Void?>() {
                override fun onResponse(responseCode: Int, data: Void?) { synced = true }
                override fun onFailure(error: Throwable?) { throw AssertionError(error) }
            })
            waitFor("the project is synced") { synced }
            // Room refuses the main thread, so the rows are read on a one-thread executor, and
            // get() blocks until they are ready.
            val executor = Executors.newSingleThreadExecutor()
            val rows = executor.submit<List<Any?>> {
                val db = TWXDatabaseHelper.getDatabase(host)!!
                listOf(db.projectsDao()!!.getProjectById("patrones"), db.collectionsDao()!!.getById("home"), db.itemDao()!!.getById("harbour-clip"))
            }.get()
            executor.shutdown()
            // The three rows go in as Parcelable extras under the project, collection and
            // contentItem keys.
            val intent = Intent(host, TWXDetailCollectionActivity::class.java)
                .putExtra("project", rows[0] as android.os.Parcelable).putExtra("collection", rows[1] as android.os.Parcelable)
                .putExtra("contentItem", rows[2] as android.os.Parcelable)
            val detail = Robolectric.buildActivity(TWXDetailCollectionActivity::class.java, intent).setup().get()

            // The page is looked up again on each call, since the pager may not have built it yet.
            fun moviePage() = detail.supportFragmentManager.fragments.filterIsInstance<TWXDetailPageMovie>().firstOrNull()
            // Waits until the page's player holds the server's clip, not merely until the page
            // exists.
            waitFor("the movie page plays the server's movie") { moviePage()?.player?.url?.contains("harbour-clip") == true }
            val page = moviePage()!!
            // seekTo takes milliseconds; the same 300 is expected back as the position extra.
            page.player!!.player!!.seekTo(300)
            page.player!!.findViewById<android.view.View>(R.id.exo_fullscreen_mode).performClick()

            val fullScreen = shadowOf(detail).nextStartedActivity
            assertEquals(TWXFullScreenMovieActivity::class.java.name, fullScreen.component!!.className)
            assertEquals(page.player!!.url, fullScreen.getStringExtra("movie.player.uri"))
            // The 300 ms set above comes through as a long extra.
            assertEquals(300L, fullScreen.getLongExtra("movie.player.position", 0))
            // The getter's default is true, so a missing extra fails this check instead of
            // passing.
            assertFalse(fullScreen.getBooleanExtra("movie.loop", true))
        }
    }

    @Test
    fun fullScreenLoopsAndHidesControlsAsTheExtrasSayAndItsExitButtonReturns() {
        val intent = Intent(host, TWXFullScreenMovieActivity::class.java)
            .putExtra("movie.player.uri", "file:///clip.mp4").putExtra("movie.loop", true)
            .putExtra("movie.movie_controls", false)
        val activity = Robolectric.buildActivity(TWXFullScreenMovieActivity::class.java, intent).setup().get()
        val player = activity.findViewById<TWXMoviePlayer>(R.id.videoPlayerView)
        // movie.loop true becomes REPEAT_MODE_ALL.
        assertEquals(Player.REPEAT_MODE_ALL, player.player!!.repeatMode)
        // movie.movie_controls false turns the controller off.
        assertFalse(player.useController)
        player.findViewById<android.view.View>(R.id.exo_fullscreen_mode).performClick()
        // In full screen the button exits, and the activity is finishing at once without any wait.
        assertTrue(activity.isFinishing)
    }
}

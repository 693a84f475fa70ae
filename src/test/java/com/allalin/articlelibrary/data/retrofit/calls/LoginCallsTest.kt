/*
 * Tests LoginCalls.signIn against the user list served by TWXTestServer. signIn builds the sign-in
 * form as a URI from the project's entitlementsUrl, runs the call, and waits on the main looper.
 * Its Answer records the error and whether onResponse ran on the main thread. storedToken then
 * reads the token that the sign-in saved on the project row, on a worker thread, because Room
 * refuses the test's thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import com.allalin.articlelibrary.waitForMainLooper
import android.app.Activity
import android.net.Uri
import android.os.Looper
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/**
 * The publisher login's sign-in (LoginCalls.signIn, as the entitlements screen calls it) against
 * the stand-in server's user list.
 */
@RunWith(RobolectricTestRunner::class)
class LoginCallsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun closeDatabase() {
        TWXDatabaseHelper.closeDatabase()
    }

    private class Answer {
        var done = false
        var error: Throwable? = null
        var onMain = false
    }

    private fun signIn(project: TWXProject, username: String, password: String): Answer {
        val answer = Answer()
        // Uri.Builder appends encoded query parameters. An entitlementsUrl of
        // ".../entitlements/patrones/" becomes
        // ".../entitlements/patrones/?do=signin&username=...&password=...".
        val form = Uri.parse(project.entitlementsUrl).buildUpon().appendQueryParameter("do", "signin")
            .appendQueryParameter("username", username).appendQueryParameter("password", password).build()
        LoginCalls.signIn(activity, project, null, form, object : TWXRetroCallback<Any?>() {
            override fun onResponse(responseCode: Int, data: Any?) {
                // onResponse is on the main thread only when the current looper is the main
                // looper.
                answer.onMain = Looper.myLooper() == Looper.getMainLooper()
                answer.done = true
            }

            override fun onFailure(error: Throwable?) {
                answer.error = error
                answer.done = true
            }
        })
        waitForMainLooper("the sign-in did not call back") { answer.done }
        return answer
    }

    /**
     * The token is read on a single-use executor, because Room refuses the main thread, which is
     * the test's thread.
     */
    private fun storedToken(): String? {
        val executor = Executors.newSingleThreadExecutor()
        try {
            return executor.submit<String?> {
                // The !! fails the test when no "patrones" project row exists.
                TWXDatabaseHelper.getDatabase(activity)!!.projectsDao()!!.getProjectById("patrones")!!.entitlementToken
            }.get()
        } finally {
            executor.shutdown()
        }
    }

    @Test
    fun onlyAUserOfTheListGetsAToken() {
        TWXTestServer(activity).use { server ->
            val project = TWXProject("patrones")
            project.entitlementsUrl = server.baseUrl + "entitlements/patrones/"

            // A wrong password must fail with a message containing "Login error".
            val refused = signIn(project, "reader@harbour-gazette.example", "wrong")
            assertTrue(refused.error!!.message!!.contains("Login error"))

            val accepted = signIn(project, "reader@harbour-gazette.example", "lighthouse")
            assertNull(accepted.error)
            // A successful sign-in stores a token of exactly 40 characters on the project.
            assertEquals(40, storedToken()!!.length)
        }
    }

    @Test
    fun signingInAgainToTheStoredTokenAnswersOnTheMainThread() {
        TWXTestServer(activity).use { server ->
            val project = TWXProject("patrones")
            project.entitlementsUrl = server.baseUrl + "entitlements/patrones/"
            // The first sign-in stores a token, so the second one runs while that token is already
            // in place.
            signIn(project, "reader@harbour-gazette.example", "lighthouse")

            assertTrue(signIn(project, "reader@harbour-gazette.example", "lighthouse").onMain)
        }
    }
}

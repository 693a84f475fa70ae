/*
 * Drives TWXDialogActivity through TWXDialogTestHost against a TWXTestServer. Each test first
 * syncs the "patrones" project, opens the dialog through a TWXNavigator call, and then checks
 * three things: what the screen shows, what it stores in TWXPreferences or the database, and what
 * the server answers. The settings tests read the rows of settings_container as text, and the
 * report test presses Send through the toolbar menu. The sign-in tests drive the entitlements web
 * view by handing URLs straight to its web view client. Every test runs inside the server's use
 * block, so the server is closed even when an assertion fails, and the database is closed after
 * each test.
 */
package com.allalin.articlelibrary.ui.activities.dialog

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.pageslibrary.views.webview.TWXWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The dialog screens against the distribution server stand-in: settings, report a problem, and
 * the publisher login (sign in and sign out).
 */
@RunWith(RobolectricTestRunner::class)
class TWXDialogActivityTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own host activity
     * and result launcher.
     */
    private val test = TWXDialogTestHost()

    @After
    fun closeDatabase() {
        // Runs after every test, passed or failed, and closes the database that the test's syncs
        // and queries opened.
        TWXDatabaseHelper.closeDatabase()
    }

    /**
     * The cast to TextView holds only while every child of settings_container is a TextView or a
     * subclass of it. The analytics CheckBox is such a subclass, so its text is listed too; any
     * other kind of child would throw ClassCastException.
     */
    private fun rows(dialog: TWXDialogActivity): List<String> =
        dialog.findViewById<LinearLayout>(R.id.settings_container).children.map { (it as TextView).text.toString() }.toList()

    @Test
    fun settingsShowTheProjectsRowsAndKeepTheAnalyticsChoice() {
        TWXTestServer(test.host).use {
            test.sync()
            // Kept as a lambda so the same navigation can run twice: once for the first dialog and
            // again to show that the choice survives into a new dialog.
            val open = { TWXNavigator.navigateToSettingsForProject(test.project(), null, null, test.host, test.launcher) }
            // start builds the dialog from the next intent the host recorded, so the navigation
            // must start an activity before anything else does.
            val dialog = test.start(open)
            // the project sells subscriptions, so the purchase rows come once its durations are read
            test.waitFor("the purchase rows") { rows(dialog).contains("Restore purchases") }

            val rows = rows(dialog)
            // Only the first five rows are compared, in order; later rows such as Disk usage and
            // Clean up cache are checked by other tests.
            assertEquals(listOf("Restore purchases", "Subscriptions", "Support", "Privacy", "Report a problem"), rows.take(5))
            assertFalse("no debug tools outside debug mode", rows.contains("Crash the app"))
            // The analytics choice is found by type, as the first CheckBox among the rows, not by
            // its title.
            val analytics = dialog.findViewById<LinearLayout>(R.id.settings_container).children.first { it is CheckBox } as CheckBox
            // With fresh preferences the box starts checked, so sending analytics is on by
            // default.
            assertTrue(analytics.isChecked)
            analytics.performClick()

            // The click is written to TWXPreferences at once, while the dialog is still open.
            assertFalse(TWXPreferences.sendAnalyticsData(dialog))
            // A second dialog from a new navigation must read the stored choice back, not the
            // default.
            val again = test.start(open)
            assertFalse((again.findViewById<LinearLayout>(R.id.settings_container).children.first { it is CheckBox } as CheckBox).isChecked)
        }
    }

    @Test
    fun backFromASubPageReturnsToTheListAndDiskUsageShowsTheFigures() {
        TWXTestServer(test.host).use {
            test.sync()
            val dialog = test.start { TWXNavigator.navigateToSettingsForProject(test.project(), null, null, test.host, test.launcher) }
            // Matches a row by its exact title; first throws NoSuchElementException when no row
            // matches, which fails the test.
            val row = { title: String -> dialog.findViewById<LinearLayout>(R.id.settings_container).children.first { (it as TextView).text == title } }
            row("Report a problem").performClick()
            // Idling the main looper runs what the click posted before report_text is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            assertNotNull(dialog.findViewById(R.id.report_text))

            // Back on a sub-page returns to the list instead of closing the dialog, as the next
            // two assertions check.
            dialog.onBackPressedDispatcher.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isFinishing)
            assertTrue(rows(dialog).contains("Disk usage"))

            row("Disk usage").performClick()
            // The figures appear in an alert, read through the latest dialog's message, so the
            // test polls until a message starting "Disk usage: content " is shown.
            test.waitFor("the disk usage") { test.latestAlertText()?.startsWith("Disk usage: content ") == true }
            // The message is also the assertion text, so a failure prints what the alert actually
            // said.
            assertTrue(test.latestAlertText(), test.latestAlertText()!!.contains(", fonts "))
            dialog.onBackPressedDispatcher.onBackPressed()
            // A second back, now on the list, finishes the activity.
            assertTrue("Back on the list closes the dialog", dialog.isFinishing)
        }
    }

    @Test
    fun cleanUpCacheEmptiesTheResourceFoldersAndTheNextSyncFillsThemAgain() {
        TWXTestServer(test.host).use {
            test.sync()
            // The host's fonts, background-image and templates folders, all filled by the sync
            // above.
            val folders = listOf(TWXFileKit.fontsPath(test.host), TWXFileKit.backgroundImagesPath(test.host), TWXFileKit.templatesPath(test.host))
            // True per folder when it holds at least one entry; list() gives null for a missing
            // folder, which orEmpty turns into false.
            val filled = { folders.map { File(it).list().orEmpty().isNotEmpty() } }
            assertEquals(listOf(true, true, true), filled())
            val dialog = test.start { TWXNavigator.navigateToSettingsForProject(test.project(), null, null, test.host, test.launcher) }

            dialog.findViewById<LinearLayout>(R.id.settings_container).children.first { (it as TextView).text == "Clean up cache" }.performClick()
            // take(2) waits only for the fonts and background-image folders to empty; the
            // templates folder is not required to be empty.
            test.waitFor("the clean-up") { filled().take(2) == listOf(false, false) }
            test.sync()
            // The next sync downloads the resources again, so all three folders hold files once
            // more.
            assertEquals(listOf(true, true, true), filled())
        }
    }

    @Test
    fun reportAProblemSendsTheTextAndEmailAndRefusesAnEmptyText() {
        TWXTestServer(test.host).use {
            test.sync()
            val dialog = test.start { TWXNavigator.navigateToReportAProblemForProject(test.project(), null, null, test.host, test.launcher) }
            // the dialog's toolbar offers Send on this screen
            val send = dialog.findViewById<Toolbar>(R.id.action_bar).menu.findItem(TWXDialogActivity.MENU_ITEM_SEND)
            // The email is filled in first, so the refusal below depends on the missing text
            // alone.
            dialog.findViewById<EditText>(R.id.report_email).setText("reader@harbour-gazette.example")

            // The menu selection is handed straight to the activity, as the toolbar would hand it
            // on a tap.
            dialog.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, send)
            // With no text the dialog shows this alert and stays open.
            assertEquals("Please describe the problem.", test.latestAlertText())
            assertFalse(dialog.isFinishing)

            dialog.findViewById<EditText>(R.id.report_text).setText("The archive does not open.")
            // The same Send press, now with text, goes to the server.
            dialog.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, send)
            // the server answers only once it has stored the report
            test.waitFor("the server's answer") { test.latestAlertText() == "Thank you, your report has been sent." }
        }
    }

    /**
     * Opens the entitlements dialog and submits the server's sign-in form with the given password.
     * It returns the dialog and its web view so the caller can wait on the page that follows.
     */
    private fun signInWith(password: String): Pair<TWXDialogActivity, TWXWebView> {
        test.sync()
        val dialog = test.start { TWXNavigator.navigateToEntitlementsForProject(test.project(), null, null, true, test.host, test.launcher) }
        val web = dialog.findViewById<TWXWebView>(R.id.wvEntitlementsSignup)
        // The dialog first loads the server's sign-in form, and its URL is where the fields are
        // sent.
        val form = shadowOf(web).lastLoadedUrl
        assertTrue(form, form.contains("/signin_form"))
        // the server's sign-in form is sent as a GET to the form's own address
        test.navigate(web, "$form&do=signin&username=reader@harbour-gazette.example&password=$password")
        return dialog to web
    }

    @Test
    fun signingInStoresTheTokenAndOpensThePaidCollection() {
        TWXTestServer(test.host).use {
            val (_, web) = signInWith("lighthouse")
            // Right after the form is sent, and before any sync with the token, premium is still
            // not free.
            assertFalse(test.collection("premium").isFree!!)
            test.waitFor("the signed-in page") { shadowOf(web).lastLoadedUrl.contains("/signin_succeeded") }

            val token = test.project().entitlementToken!!
            // The sign-in stores a 40-character token on the project row.
            assertEquals(40, token.length)
            // Syncing with the token makes the server report premium as free, which the next line
            // reads back from the database.
            test.sync(token)
            assertTrue(test.collection("premium").isFree!!)
        }
    }

    @Test
    fun aWrongPasswordShowsTheServersError() {
        TWXTestServer(test.host).use {
            val (_, web) = signInWith("wrong")
            test.waitFor("the error page") { shadowOf(web).lastLoadedUrl.contains("/signin_error") }

            // The server puts its message in the error page's error query parameter, which Uri
            // decodes.
            assertEquals("Login error: wrong user name or password", Uri.parse(shadowOf(web).lastLoadedUrl).getQueryParameter("error"))
            // A failed sign-in leaves the project with no token.
            assertFalse(test.project().hasEntitlementToken())
        }
    }

    @Test
    fun aLinkForTheDeviceBrowserGoesThereWithItsOtherParameters() {
        TWXTestServer(test.host).use {
            test.sync()
            val dialog = test.start { TWXNavigator.navigateToEntitlementsForProject(test.project(), null, null, true, test.host, test.launcher) }
            val web = dialog.findViewById<TWXWebView>(R.id.wvEntitlementsSignup)
            // A true result from shouldOverrideUrlLoading means the web view does not load the
            // link itself.
            assertTrue(test.navigate(web, "https://help.example/faq?tp-open-in-device-browser=1&lang=es"))

            @Suppress("DEPRECATION")
            val view = shadowOf(dialog).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // The marker parameter is dropped and the others are kept:
            // faq?tp-open-in-device-browser=1&lang=es becomes faq?lang=es.
            assertEquals("https://help.example/faq?lang=es", view.dataString)
        }
    }

    @Test
    fun signingOutClearsTheToken() {
        TWXTestServer(test.host).use {
            val (dialog, web) = signInWith("lighthouse")
            test.waitFor("the signed-in page") { shadowOf(web).lastLoadedUrl.contains("/signin_succeeded") }

            // The page asks for sign-out with the tp-entitlements-clear-token: address.
            test.navigate(web, "tp-entitlements-clear-token:")
            // The dialog closes itself after clearing the token, so the check below runs once it
            // is finishing.
            test.waitFor("the dialog to close") { dialog.isFinishing }
            assertFalse(test.project().hasEntitlementToken())
        }
    }
}

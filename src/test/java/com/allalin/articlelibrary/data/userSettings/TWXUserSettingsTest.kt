/*
 * Checks values the app keeps on the device between calls: purchases recorded by product
 * identifier, and custom variables that a page sets through a link, kept apart per project.
 */
package com.allalin.articlelibrary.data.userSettings

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TWXUserSettingsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun registeredPurchasesSurviveStartUpAndAreRemovedOnlyOnRequest() {
        // Registered with a capital letter and looked up in lowercase below, so the test expects
        // matching to ignore case.
        TWXPreferences.registerPurchase("com.example.Issue1", context)

        TWXInAppPurchasesKit.performStartupTasks(context)

        assertTrue(TWXPreferences.isRegisteredAsPurchase("com.example.issue1", context))
        assertFalse(TWXPreferences.isRegisteredAsPurchase("com.example.issue2", context))
        TWXPreferences.removeAllPurchases(context)
        assertFalse(TWXPreferences.isRegisteredAsPurchase("com.example.issue1", context))
    }

    @Test
    fun customVarsSetByAPageAreKeptPerProjectAndAskForAReloadOnlyWhenChanged() {
        val customVars = TWXCustomVars.getInstance()
        val link = Uri.parse("tp-set-custom-vars://?theme=dark&level=2")

        // The first call stores new values and returns true to ask for a reload; the same link
        // again changes nothing and returns false.
        assertTrue(customVars.process(context, link, "p1"))
        assertFalse(customVars.process(context, link, "p1"))

        assertEquals(mapOf("theme" to "dark", "level" to "2"), TWXCustomVars.instance.all(context, "p1"))
        // Values stored under p1 are not visible when another project asks.
        assertEquals(emptyMap<String, String?>(), customVars.all(context, "p2"))
    }
}

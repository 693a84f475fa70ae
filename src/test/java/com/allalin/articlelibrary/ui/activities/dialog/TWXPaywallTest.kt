/*
 * Opens the paywall of the "premium" collection through TWXDialogTestHost and checks the options,
 * errors and purchase outcomes under different store behaviours. A test may replace
 * TWXPurchaseRepository.storeConnection with a factory that builds a TestStore from a map of
 * product id to product type, plus the response code to give for a purchase. Without that
 * replacement the connection captured at construction is used, and it finds no Google Play. After
 * each test that connection is put back and the database is closed. Options are read as the
 * tvTitle texts of each container's children.
 */
package com.allalin.articlelibrary.ui.activities.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.ui.TWXNavigator
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.TestStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The paywall of the paid collection against the distribution server stand-in: under Robolectric
 * Google Play is absent and the store answers unpaid; TestStore (test code only) plays a store.
 */
@RunWith(RobolectricTestRunner::class)
class TWXPaywallTest {

    private val test = TWXDialogTestHost()
    /**
     * Captured when the test object is built, before any test swaps it, so closeDatabase can put
     * it back.
     */
    private val playStore = TWXPurchaseRepository.storeConnection

    @Before
    fun chooseAccount() {
        // the reader has chosen the Google account to buy with
        TWXDeviceKit.includeAccountDevice(test.host, "reader@example.com")
    }

    @After
    fun closeDatabase() {
        // storeConnection is shared state, so it is restored before anything else, keeping one
        // test's store from reaching later tests.
        TWXPurchaseRepository.storeConnection = playStore
        TWXDatabaseHelper.closeDatabase()
    }

    private fun store(products: Map<String, String>, purchaseAnswer: Int) {
        // The factory ignores its first argument and hands the repository's listener to TestStore,
        // so TestStore reports to that same listener.
        TWXPurchaseRepository.storeConnection = { _, listener -> TestStore(listener, products, purchaseAnswer) }
    }

    private fun openPaywall(): TWXDialogActivity {
        // The sync must come first so the project and the premium collection rows exist to pass to
        // the navigation.
        test.sync()
        val project = test.project()
        return test.start { TWXNavigator.navigateToPayWall(0, project, test.collection("premium"), null, true, test.host, test.launcher) }
    }

    private fun titles(dialog: TWXDialogActivity, container: Int): List<String> =
        dialog.findViewById<LinearLayout>(container).children.mapNotNull { it.findViewById<TextView>(R.id.tvTitle)?.text?.toString() }.toList()

    /**
     * One one-time product and two subscriptions, keyed by product id.
     */
    private val sold = mapOf("harbour.premium.issue1" to BillingClient.ProductType.INAPP,
        "harbour.subscription.monthly" to BillingClient.ProductType.SUBS, "harbour.subscription.yearly" to BillingClient.ProductType.SUBS)

    @Test
    fun paywallShowsNotInStoreOptionsRestoreAndSignIn() {
        TWXTestServer(test.host).use {
            // An empty store offers no products, so the options land in the not-in-store
            // containers.
            store(emptyMap(), BillingResponseCode.OK)
            val dialog = openPaywall()
            test.waitFor("the options") { titles(dialog, R.id.notInStoreBuyContainer).isNotEmpty() }

            assertEquals(listOf("Premium issue"), titles(dialog, R.id.notInStoreBuyContainer))
            // With nothing in the store, the server still lists one buy option and two
            // subscription options.
            assertEquals(listOf("One month", "One year"), titles(dialog, R.id.notInStoreSubscribeContainer))
            // Nothing is offered through the store.
            assertEquals(0, dialog.findViewById<LinearLayout>(R.id.buyOptionsContainer).childCount)
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.restorePurchasesView).visibility)
            val signIn = dialog.findViewById<TextView>(R.id.entitlementsView)
            assertEquals("Sign in", signIn.text.toString())
            assertEquals(View.VISIBLE, signIn.visibility)
        }
    }

    @Test
    fun withoutPlayTheStoreRefusesAndTheCollectionStaysClosed() {
        TWXTestServer(test.host).use {
            // No store is set here, so the captured connection is used and the purchase fails
            // without Google Play.
            val dialog = openPaywall()
            // linearLayout turns visible once the store's error is shown.
            test.waitFor("the store's answer") { dialog.findViewById<View>(R.id.linearLayout).visibility == View.VISIBLE }

            // Only the prefix is checked, since the reason that follows comes from the store.
            assertTrue(dialog.findViewById<TextView>(R.id.purchaseErrorView).text.startsWith("The purchase failed"))
            assertEquals(0, dialog.findViewById<LinearLayout>(R.id.buyOptionsContainer).childCount)
            assertFalse(test.collection("premium").isPurchased(dialog))
        }
    }

    @Test
    fun aRefusedPurchaseShowsTheErrorAndTheCollectionStaysClosed() {
        TWXTestServer(test.host).use {
            // The products are offered, but every purchase is answered with ITEM_UNAVAILABLE.
            store(sold, BillingResponseCode.ITEM_UNAVAILABLE)
            val dialog = openPaywall()
            test.waitFor("the options") { titles(dialog, R.id.buyOptionsContainer).isNotEmpty() }

            dialog.findViewById<LinearLayout>(R.id.buyOptionsContainer).getChildAt(0).performClick()
            test.waitFor("the error") { dialog.findViewById<View>(R.id.linearLayout).visibility == View.VISIBLE }

            // The store's response code is turned into this readable reason.
            assertEquals("The purchase failed: this item is not available.", dialog.findViewById<TextView>(R.id.purchaseErrorView).text.toString())
            // The paywall stays open after the refusal.
            assertFalse(dialog.isFinishing)
            assertFalse(test.collection("premium").isPurchased(dialog))
        }
    }

    @Test
    fun restoreWithoutPlayShowsTheStoresError() {
        TWXTestServer(test.host).use {
            store(emptyMap(), BillingResponseCode.OK)
            val dialog = openPaywall()
            test.waitFor("the options") { titles(dialog, R.id.notInStoreBuyContainer).isNotEmpty() }

            // restoring asks Google Play itself, which Robolectric does not have
            dialog.findViewById<View>(R.id.restorePurchasesView).performClick()
            test.waitFor("the restore's answer") { test.latestAlertText() != null }

            // The alert carries the same prefix as purchase errors, followed by the reason.
            assertEquals("The purchase failed: billing is not available on this device.", test.latestAlertText())
            assertFalse(test.collection("premium").isPurchased(dialog))
        }
    }

    @Test
    fun aBoughtCollectionOpensAndTheServerRecordsThePurchase() {
        TWXTestServer(test.host).use {
            store(sold, BillingResponseCode.OK)
            val dialog = openPaywall()
            test.waitFor("the options") { titles(dialog, R.id.buyOptionsContainer).isNotEmpty() }
            // The first option row shows its price in tvPrice.
            assertEquals("€2.99", dialog.findViewById<LinearLayout>(R.id.buyOptionsContainer).getChildAt(0)
                .findViewById<TextView>(R.id.tvPrice).text.toString())

            dialog.findViewById<LinearLayout>(R.id.buyOptionsContainer).getChildAt(0).performClick()
            // A successful purchase closes the paywall.
            test.waitFor("the paywall to close") { dialog.isFinishing }

            // The purchase opens premium locally at once, before any sync.
            assertTrue(test.collection("premium").isFree!!)
            // the server opens it for this device on the next sync, from the recorded purchase
            test.query { db -> db.collectionsDao()!!.getById("premium")!!.also { it.isFree = false; db.collectionsDao()!!.insert(it) } }
            test.sync()
            assertTrue(test.collection("premium").isFree!!)
        }
    }
}

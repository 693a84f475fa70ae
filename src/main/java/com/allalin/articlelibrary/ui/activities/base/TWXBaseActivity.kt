/*
 * Shared base of the reader's screens. Subclasses set the project, collection and item fields. The
 * menu is kept when the screen creates it, and the enable helpers work on that saved menu, while
 * drawer events keep isDrawerOpen in step with the drawer. Back goes through onBackDispatched,
 * which subclasses can override; pause and resume start and stop the application's transition
 * timer. isReloadData is one flag shared by every screen.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomExceptionListener
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXReaderApplication
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.webview.TWXWebView

/**
 * Base of the reader's screens: holds the project, collection and content item shown, the
 * drawer and loading state, the action bar and menu helpers, the web view listener (custom vars)
 * and the back handling; database errors reach the screen through RoomExceptionListener.
 */
abstract class TWXBaseActivity : AppCompatActivity(), RoomExceptionListener, DrawerLayout.DrawerListener,
    TWXWebView.TWXGeoPermissionListener {

    var project: TWXProject? = null
    var collection: TWXCollection? = null
    var contentItem: TWXContentItem? = null
    var itemPageNumber: Int = 0
    var showBackButton: Boolean = true
    var isDrawerOpen: Boolean = false
    var isLoadingBackground: Boolean = false
    /**
     * Null until onCreateOptionsMenu runs; until then the enable helpers return without doing
     * anything.
     */
    private var menu: Menu? = null

    val twxWebviewListener: TWXWebViewListener = object : TWXWebViewListener {
        override fun onGetCustomVars(url: String, webView: WebView, context: Context) {
            try {
                // Any exception, including one from a null project, is logged and not rethrown.
                TWXJavaScriptKit.runGetCustomVars(context, Uri.parse(url), webView, project!!)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }

        override fun onSetCustomVars(url: String, context: Context) {
            // Starts true, so a failure inside process still reloads a collection screen; only a
            // false result from process skips the reload.
            var reload = true
            try {
                reload = TWXCustomVars.getInstance().process(context, Uri.parse(url), project!!.id)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
            val activity = this@TWXBaseActivity
            // Only collection screens reload; other screens keep the new vars without a reload.
            if (reload && activity is TWXBaseCollectionActivity) {
                activity.forceFullReloadWithHUD(activity.launcher)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackDispatched()
            }
        })
    }

    override fun onResume() {
        // Each resume stops the timer and each pause starts it. Moving between two screens of this
        // base pairs one pause with the next screen's resume.
        super.onResume()
        (application as? TWXReaderApplication)?.stopActivityTransitionTimer()
    }

    override fun onPause() {
        super.onPause()
        (application as? TWXReaderApplication)?.startActivityTransitionTimer(null)
    }

    /**
     * Back without a screen of its own to handle it: the screen closes.
     */
    open fun onBackDispatched() {
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Kept for the enable helpers, which also reach items added to this menu later.
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    fun setOptionActionBar(showBackButton: Boolean, title: String?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(showBackButton)
        supportActionBar?.title = title
    }

    fun configureWithProject(project: TWXProject?, showBackButton: Boolean, title: String?) {
        TWXActivityKit.configureWithProject(this, supportActionBar, menu, project, showBackButton, title)
    }

    fun installTocButton(menu: Menu, collection: TWXCollection, project: TWXProject) {
        TWXActivityKit.installTocButton(menu, project)
    }

    fun installShareButton(menu: Menu, project: TWXProject?) = TWXActivityKit.installShareButton(menu, project)

    fun installSettingsButton(menu: Menu, project: TWXProject?) = TWXActivityKit.installSettingsButton(menu, project)

    fun installReloadButton(menu: Menu, project: TWXProject?) = TWXActivityKit.installReloadButton(menu, project)

    fun installDownloadButton(menu: Menu, project: TWXProject?) = TWXActivityKit.installDownloadButton(menu, project)

    fun installLoadingButton(menu: Menu) = TWXActivityKit.installLoadingButton(this, menu, project)

    fun installDebugButton(menu: Menu, project: TWXProject?, developerMode: Boolean) =
        TWXActivityKit.installDebugButton(menu, project, developerMode)

    fun installMenuButton(menu: Menu, project: TWXProject?, context: Context) {
        if (project != null) {
            TWXActivityKit.installMenuButton(menu, project, context)
        }
    }

    /**
     * While a drawer or a screen opened from the menu is up, only the item with this id reacts.
     */
    fun menuItemEnableOnlyOne(itemId: Int) {
        val menu = menu ?: return
        // Example: with items A, B and C and itemId B, only B and its action view stay enabled; an
        // id not in the menu disables them all.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isEnabled = item.itemId == itemId
            item.actionView?.isEnabled = item.itemId == itemId
        }
    }

    fun menuItemEnableAlViewsAgain() {
        val menu = menu ?: return
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isEnabled = true
            item.actionView?.isEnabled = true
        }
    }

    fun showNavigationTools() = TWXActivityKit.showNavigationTools(this)

    fun hideNavigationTools() = TWXActivityKit.hideNavigationTools(this)

    fun translate(stringRes: Int): String = TWXTranslationKit.translate(this, stringRes)

    fun setReloadData(reloadData: Boolean) {
        // Writes the companion flag, so every screen sees the change, not only this one.
        isReloadData = reloadData
    }

    open fun onPreDrawerOpen() {}

    open fun onPreDrawerClosed() {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerOpened(drawerView: View) {
        // Changes only when the drawer is fully open or closed, so during a drag it still shows
        // the state the drawer started from.
        isDrawerOpen = true
    }

    override fun onDrawerClosed(drawerView: View) {
        isDrawerOpen = false
    }

    /**
     * A drawer that starts to move tells the screen first, so the menu can follow before it
     * settles.
     */
    override fun onDrawerStateChanged(newState: Int) {
        // Dragging and settling are both non-idle, so one opening by hand can call onPreDrawerOpen
        // twice. The open flag changes only when the drawer settles, which keeps the direction
        // right.
        if (newState != DrawerLayout.STATE_IDLE) {
            if (isDrawerOpen) onPreDrawerClosed() else onPreDrawerOpen()
        }
    }

    /**
     * Web content asking for the location: the reader decides.
     */
    override fun geoPermissionListener(origin: String, callback: GeolocationPermissions.Callback) {
        // The dialog shows only the origin. The retain argument is false in both answers, so
        // WebView does not keep the choice past the current page.
        AlertDialog.Builder(this)
            .setMessage(origin)
            .setPositiveButton(R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
            .setNegativeButton(R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
            .show()
    }

    companion object {
        /**
         * Set when a screen changed the project's data; the browse screen reloads on its next
         * resume and clears it.
         */
        var isReloadData: Boolean = false
    }
}

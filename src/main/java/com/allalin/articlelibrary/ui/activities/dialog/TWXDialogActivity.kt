/*
 * Hosts one of several screens (settings, website, paywall, entitlements, report a problem) in a
 * single fragment container inside a window sized and shaped as a floating dialog. onCreate reads
 * the project and the start screen id from the intent or from saved state, styles the toolbar and
 * navigation arrow, and then calls switchFragment. Fragments call back through TWXFragmentSwitcher
 * to switch screens or update the title, and updateTitle may first load the project's title font
 * from Room. The activity menu is rebuilt on every back stack change from the current screen id,
 * then passed to the fragment when it is a MenuProvider. Back goes to the fragment first, then
 * pops the back stack, then falls to the base activity; finish writes a default message and result
 * unless one was already set.
 */
package com.allalin.articlelibrary.ui.activities.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.transition.Fade
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.ActivityLayoutDialogBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXBaseFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXEntitlementsFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXPaywallFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXReportAProblemFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXWebsiteFragment
import com.allalin.articlelibrary.ui.base.TWXCustomTypefaceSpan
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

class TWXDialogActivity : TWXBaseActivity(), TWXFragmentSwitcher, FragmentManager.OnBackStackChangedListener {
    
    /**
     * Assigned in onCreate before any method reads it.
     */
    private lateinit var binding: ActivityLayoutDialogBinding
    /**
     * Read from the "default_back_action" extra in onCreate, defaulting to
     * TWXActivityKit.MESSAGE_JUST_BACK, and written into the result intent by finish when no
     * message was set.
     */
    private var defaultBackAction = 0
    /**
     * Created only when a project came with the intent; if it stays null, the toolbar gets no
     * navigation icon.
     */
    private var materialMenu: DrawerArrowDrawable? = null
    /**
     * Cached after the first successful font lookup in updateTitle, so later title updates skip
     * the database query.
     */
    private var projectToolbarFont: Typeface? = null

    /**
     * Maps the fragment in the container back to its id; the error id also creates a
     * TWXPaywallFragment, so it reads back as TWX_PAYWALL_FRAGMENT (4, not 3), and a null or
     * unknown fragment gives -1.
     */
    private fun getFragmentId(fragment: Fragment?): Int {
        return when (fragment) {
            is TWXSettingsFragment -> TWX_SETTINGS_FRAGMENT
            is TWXWebsiteFragment -> TWX_WEBVIEW_FRAGMENT
            is TWXPaywallFragment -> TWX_PAYWALL_FRAGMENT
            is TWXEntitlementsFragment -> TWX_ENTITLEMENTS_FRAGMENT
            is TWXReportAProblemFragment -> TWX_REPORT_A_PROBLEM_FRAGMENT
            else -> -1
        }
    }

    /**
     * A null or empty title leaves an empty string with no spans, so the toolbar title is cleared
     * rather than kept.
     */
    private fun updateTitleAndFontIsLoaded(title: String?) {

        val modifyTitle = if (TextUtils.isEmpty(title)) "" else title
        val spannableString = SpannableString(modifyTitle)

        /** NavBar color */
        if (!TextUtils.isEmpty(spannableString)) {
            project?.let {
                // An empty navBarForegroundColor falls back to black, the same as having no
                // project.
                val foregroundColor = if (it.navBarForegroundColor!!.isNotEmpty()) {
                    TWXColorKit.parseColor(project?.navBarForegroundColor)
                } else {
                    Color.BLACK
                }
                // Each span covers the whole title, from 0 to its length, and is inclusive at both
                // ends.
                spannableString.setSpan(ForegroundColorSpan(foregroundColor), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            } ?: run {
                spannableString.setSpan(ForegroundColorSpan(Color.BLACK), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            /** If there is a font saved, use it */
            projectToolbarFont?.let {
                // The typeface span is added only once updateTitle has loaded and cached a project
                // font.
                spannableString.setSpan(TWXCustomTypefaceSpan("", it), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            // A factor of 1.0 keeps the toolbar's own text size.
            spannableString.setSpan(RelativeSizeSpan(1.0f), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        // Update the navigation icon state according to the number of entries in the back stack.
        // The arrow drawable has no close state, so both states show the arrow.
        materialMenu?.apply {
            if (supportFragmentManager.backStackEntryCount == 1) {
                this.progress = 1f
            } else {
                this.progress = 1f
            }
        }

        // Set on every call, including the empty title.
        binding.actionBar.title = spannableString
    }

    /**
     * Builds a new fragment for the id and replaces the container. Its arguments are the launching
     * intent's extras, with customBundle and savedFragmentBundle nested inside them. When the
     * intent has no extras, arguments stay null and both nested bundles are not attached.
     */
    private fun switchFragment(fragmentId: Int, addToBackStack: String?, savedFragmentBundle: Bundle?, customBundle: Bundle? = null) {

        val fragmentManager = supportFragmentManager

        // Registers onBackStackChanged so the menu is rebuilt whenever this back stack changes.
        fragmentManager.addOnBackStackChangedListener(this)

        fragmentManager.beginTransaction().apply {
            val fragment = when (fragmentId) {
                TWX_SETTINGS_FRAGMENT -> {
                    TWXSettingsFragment()
                }
                TWX_REPORT_A_PROBLEM_FRAGMENT -> {
                    TWXReportAProblemFragment()
                }
                TWX_ENTITLEMENTS_FRAGMENT -> {
                    TWXEntitlementsFragment()
                }
                // The error id has no fragment of its own and shows the paywall fragment.
                TWX_PAYWALL_FRAGMENT, TWX_ERROR_FRAGMENT -> {
                    TWXPaywallFragment()
                }
                TWX_WEBVIEW_FRAGMENT -> {
                    TWXWebsiteFragment()
                }
                else -> null
            }

            // For an unknown id no fragment is made, but the transaction is still committed and,
            // if named, still added to the back stack.
            fragment?.apply {

                // Pass arguments to fragment
                replace(R.id.fragment_manager, this)
                arguments = intent.extras
                customBundle?.let {
                    if (this.arguments != null) {
                        // Stored under TWX_ARG_CUSTOM, next to the intent extras, in the same
                        // arguments bundle.
                        this.requireArguments().putBundle(TWX_ARG_CUSTOM, customBundle)
                    }
                }
                savedFragmentBundle?.let {
                    if (this.arguments != null) {
                        // Stored under TWX_ARG_SAVED_INSTANCE so the new fragment can restore the
                        // state it gave in onSaveInstanceState.
                        this.requireArguments().putBundle(TWX_ARG_SAVED_INSTANCE, savedFragmentBundle)
                    }
                }

                // Add transitions
                this.enterTransition = Fade(Fade.IN).setDuration(250)
                // All four transitions fade over 250 ms, so entering, leaving and back navigation
                // look the same.
                this.exitTransition = Fade(Fade.OUT).setDuration(250)
                this.reenterTransition = Fade(Fade.IN).setDuration(250)
                this.returnTransition = Fade(Fade.OUT).setDuration(250)
            }

            // Only a named switch gets a back stack entry; with a null name the old fragment is
            // replaced for good, and Back does not return to it.
            addToBackStack?.let {
                this.addToBackStack(addToBackStack)
            }

            commit()
        }

        // Makes the menu provider rebuild its items for the new screen id.
        invalidateOptionsMenu()
    }

    /**
     * Entry point for fragments; it never passes a saved-state bundle, which only onCreate
     * supplies.
     */
    override fun switchFragment(fragmentId: Int, addToBackStack: String?, customBundle: Bundle?) {
        switchFragment(fragmentId, addToBackStack, null, customBundle = customBundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val slideIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left)
        val slideOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right)
        slideIn.duration = 500
        slideOut.duration = 500

        defaultBackAction = intent.getIntExtra("default_back_action", TWXActivityKit.MESSAGE_JUST_BACK)

        // Get fragment id to display on first start (or reset to previous fragment)
        val startFragmentId = if (savedInstanceState != null) {
            // Precedence is saved state, then the ARG_START_FRAGMENT_ID intent extra, then
            // settings (0); after a rotation on the paywall, the saved id 4 brings the paywall
            // back.
            savedInstanceState.getInt(SAVED_INSTANCE_LAST_STATE, TWX_SETTINGS_FRAGMENT)
        } else if (intent != null) {
            intent.getIntExtra(ARG_START_FRAGMENT_ID, TWX_SETTINGS_FRAGMENT)
        } else {
            TWX_SETTINGS_FRAGMENT
        }

        // Inflate binding
        binding = ActivityLayoutDialogBinding.inflate(layoutInflater)
        // Makes the binding's toolbar the support action bar, so the menu provider's items and
        // home clicks go through it.
        setSupportActionBar(binding.actionBar)

        /** Get data */
        project = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the typed overload is used; older releases need the deprecated untyped
            // one.
            intent.getParcelableExtra("project", TWXProject::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("project")
        }

        setContentView(binding.root)
        configureWithProject(project, false, "")

        /** App bar styling */
        binding.actionBar.apply {
            setTitleTextAppearance(this@TWXDialogActivity, R.style.MaterialAlertDialog)
        }

        /** Nav bar tint color */
        this@TWXDialogActivity.project?.let {
            // An empty navBarTintColor gives a black arrow.
            materialMenu = if (it.navBarTintColor!!.isNotEmpty())
                DrawerArrowDrawable(this@TWXDialogActivity).apply { color = TWXColorKit.parseColor(it.navBarTintColor) }
            else
                DrawerArrowDrawable(this@TWXDialogActivity).apply { color = Color.BLACK }
        }

        materialMenu?.apply {
            // At progress 1 DrawerArrowDrawable draws the arrow rather than the three-bar icon.
            progress = 1f
            binding.actionBar.navigationIcon = materialMenu
            // Announced by accessibility services as the close button.
            binding.actionBar.navigationContentDescription = getString(R.string.close_button)
        }

        /** Initial fragment */
        if (savedInstanceState != null) {
            // The fragment state saved in onSaveInstanceState is passed back in, to be nested
            // under TWX_ARG_SAVED_INSTANCE.
            switchFragment(startFragmentId, null, savedInstanceState.getBundle(SAVED_INSTANCE_FRAGMENT_BUNDLE), null)
        } else {
            switchFragment(startFragmentId, null, null)
        }

        // Tied to this activity's lifecycle at RESUMED, so the items exist only while the activity
        // is resumed.
        addMenuProvider(object : MenuProvider {
            
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

                // Cleared first because the menu is rebuilt on every invalidation, and old items,
                // including the fragment's own, would pile up.
                menu.clear()
                val currentFragmentId = getFragmentId(supportFragmentManager.findFragmentById(R.id.fragment_manager))

                // Same tint rule as the navigation arrow: the project's navBarTintColor, or black
                // when it is empty or there is no project.
                val color = this@TWXDialogActivity.project?.let {
                    if (it.navBarTintColor!!.isNotEmpty()) {
                        TWXColorKit.parseColor(it.navBarTintColor)
                    } else {
                        Color.BLACK
                    }
                } ?: Color.BLACK

                /** Show 'send' menu item if report a problem fragment */
                if (currentFragmentId == TWX_REPORT_A_PROBLEM_FRAGMENT) {
                    // Order 1 places the send item after items added with Menu.NONE order.
                    val itemSend = menu.add(Menu.NONE, MENU_ITEM_SEND, 1, R.string.send)
                    itemSend.setIcon(R.drawable.ic_send)
                    // can't set tint color if there is no drawable!
                    itemSend.icon?.let { drawable ->
                        TWXDrawableKit.setTintColorSrcIn(drawable, color)
                    }
                    itemSend.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }

                /** Show 'settings' menu item if entitlement or paywall fragment */
                if (currentFragmentId == TWX_ENTITLEMENTS_FRAGMENT || currentFragmentId == TWX_PAYWALL_FRAGMENT) {
                    val itemSettings = menu.add(Menu.NONE, MENU_ITEM_SETTINGS, Menu.NONE, R.string.settings_title)
                    itemSettings.isChecked = true
                    itemSettings.setIcon(R.drawable.ic_settings)
                    // can't set tint color if there is no drawable!
                    itemSettings.icon?.let { drawable ->
                        TWXDrawableKit.setTintColorSrcIn(drawable, color)
                    }
                    // Unlike the send item, this one may fall into the overflow menu when the
                    // toolbar is out of room.
                    itemSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                }

                // The fragment's own items are added after the activity's items, into the same
                // menu.
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_manager)
                (fragment as? MenuProvider)?.onCreateMenu(menu, menuInflater)
            }

            // When the fragment is a MenuProvider, its answer is returned as it is, true or false.
            // The home check below runs only for fragments that are not MenuProviders.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_manager)
                (fragment as? MenuProvider)?.onMenuItemSelected(menuItem)?.let {
                    return it
                }
                val id: Int = menuItem.itemId
                if (id == android.R.id.home) {
                    // Home goes through the same back chain as the system Back button.
                    onBackDispatched()
                    return true
                } else {
                    return false
                }
            }

            override fun onPrepareMenu(menu: Menu) {
            }

            override fun onMenuClosed(menu: Menu) {
            }

        }, this, Lifecycle.State.RESUMED)
    }

    /**
     * An empty titleFontId means no custom font: the title is set at once. Otherwise, and also
     * when titleFontId is null, the font is queried once by that id and cached. The title is set
     * after the query, whether or not a font was found. With no project, the title is set with no
     * font lookup.
     */
    override fun updateTitle(title: String?) {

        project?.let {
            if (it.titleFontId != null && project!!.titleFontId!!.isEmpty()) {
                updateTitleAndFontIsLoaded(title)
            } else if (projectToolbarFont == null) {
                TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCustomFont> {

                    override fun executeQuery(database: TWXDatabase): TWXCustomFont? {
                        // Looks up the font row by the project's titleFontId, which may be null.
                        return database.fontsDao()!!.getById(project?.titleFontId)
                    }

                    override fun onResult(font: TWXCustomFont?) {
                        font?.let {
                            projectToolbarFont = it.getTypeface(this@TWXDialogActivity)
                        }
                        // Called even when no font row was found, so the title is never left
                        // unset.
                        updateTitleAndFontIsLoaded(title)
                    }
                })
            } else {
                updateTitleAndFontIsLoaded(title)
            }
        } ?: run {
            updateTitleAndFontIsLoaded(title)
        }
    }

    override fun getCurrentFragmentId(): Int {
        return getFragmentId(supportFragmentManager.findFragmentById(R.id.fragment_manager))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onCreate as the start id; it is -1 if the container holds no known
        // fragment.
        outState.putInt(SAVED_INSTANCE_LAST_STATE, getCurrentFragmentId())
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_manager) as TWXBaseFragment?
        if (fragment != null) {
            // The fragment's state is nested under its own key, so onCreate can pass it back to
            // the new fragment instance.
            val fragmentState: Bundle? = fragment.onSaveInstanceStateParent()
            if (fragmentState != null) {
                outState.putBundle(SAVED_INSTANCE_FRAGMENT_BUNDLE, fragmentState)
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Sizes the window like a dialog. Tablet portrait uses a centered square of 90.5% of screen
     * width, so 1600 px wide gives 1448 by 1448. Tablet landscape uses full height and a width of
     * 90.5% of screen height. Phones use 92% of width by 85% of height, so 1080 by 2400 gives 993
     * by 2040.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val decorView: View = window.decorView
        val wlp = decorView.layoutParams as WindowManager.LayoutParams
        // Gives the window the rounded dialog background.
        window.setBackgroundDrawableResource(R.drawable.dialog_rounded_background)

        val isTablet = resources.getBoolean(R.bool.isTablet)
        if (isTablet) {
            if (TWXDeviceKit.isPortrait(this)) {
                wlp.gravity = Gravity.CENTER
                wlp.height = (TWXDeviceKit.getScreenWidth(this) * 0.905).toInt()
                wlp.width = (TWXDeviceKit.getScreenWidth(this) * 0.905).toInt()
            } else {
                wlp.gravity = Gravity.CENTER
                wlp.height = ViewGroup.LayoutParams.MATCH_PARENT
                wlp.width = (TWXDeviceKit.getScreenHeight(this) * 0.905).toInt()
            }
        } else {
            wlp.gravity = Gravity.CENTER
            wlp.width = (TWXDeviceKit.getScreenWidth(this) * 0.92).toInt()
            wlp.height = (TWXDeviceKit.getScreenHeight(this) * 0.85).toInt()
        }
        // Applies the new size and gravity to the window that is already attached.
        windowManager.updateViewLayout(decorView, wlp)
    }

    /**
     * Runs only when the intent has no MESSAGE_TAG yet. Since the tag is written into this
     * activity's own intent, a second finish call leaves the result alone. On the entitlements
     * screen a result (400) is set only in reviewer mode. Every other screen returns RESULT_OK
     * with the intent.
     */
    override fun finish() {

        val newIntent = intent
        val hasFinishedMessage = newIntent.hasExtra(TWXActivityKit.MESSAGE_TAG)
        if (!hasFinishedMessage) {
            newIntent.putExtra(TWXActivityKit.MESSAGE_TAG, defaultBackAction)

            // On the entitlements screen a result is only set in reviewer mode
            if (getCurrentFragmentId() == TWX_ENTITLEMENTS_FRAGMENT) {
                if (TWXReaderSettings.isReviewerMode()) {
                    setResult(400)
                }
            } else {
                setResult(RESULT_OK, newIntent)
            }
        }

        super.finish()
    }

    /**
     * Skipping super skips Activity's default handling, which would close a floating window on an
     * outside touch when it is set to close on outside touch. Touches that reach the activity are
     * never consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Covers pops as well as pushes, so the menu follows the screen that is now in the container.
     */
    override fun onBackStackChanged() {
        invalidateOptionsMenu()
    }

    /**
     * A null exception is ignored and shows no alert.
     */
    override fun onDatabaseError(exception: Exception?) {
        exception?.let {
            TWXAlerter.showError(it.message, this)
        }
    }

    /**
     * When the container holds no TWXBaseFragment, the fragment is not asked; the back stack is
     * popped, or the base activity handles Back if nothing can be popped.
     */
    override fun onBackDispatched() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_manager)
        if (fragment is TWXBaseFragment) {
            // If the fragment's onBackPressed returns true, it has handled back itself and the
            // activity's default is skipped.
            // Otherwise Back pops the last named switch, and closes the dialog when none is left.
            if (!fragment.onBackPressed() && !supportFragmentManager.popBackStackImmediate()) {
                super.onBackDispatched()
            }
        } else if (!supportFragmentManager.popBackStackImmediate()) {
            super.onBackDispatched()
        }
    }

    companion object {

        /**
         * Intent extra holding the start screen id, read in onCreate.
         */
        const val ARG_START_FRAGMENT_ID = "ARG_START_FRAGMENT_ID"

        /**
         * Keys inside a fragment's arguments bundle under which switchFragment nests the custom
         * and saved-state bundles.
         */
        const val TWX_ARG_CUSTOM = "custom"
        const val TWX_ARG_SAVED_INSTANCE = "FRAGMENT_SAVED_INSTANCE"

        /**
         * Screen ids used in intents, saved state and switchFragment; the id that
         * getCurrentFragmentId returns is always one of the public ones or -1.
         */
        const val TWX_PAYWALL_FRAGMENT = 4
        const val TWX_WEBVIEW_FRAGMENT = 5
        const val TWX_REPORT_A_PROBLEM_FRAGMENT = 1
        const val TWX_ENTITLEMENTS_FRAGMENT = 2
        const val TWX_SETTINGS_FRAGMENT = 0
        /**
         * Has no fragment class of its own, so it opens the paywall fragment and reads back as the
         * paywall id.
         */
        private const val TWX_ERROR_FRAGMENT = 3

        const val MENU_ITEM_SEND = 102
        const val MENU_ITEM_SETTINGS = 103

        const val TWX_DISPLAY_PAYWALL_RESTORE_BUTTON = "displayPaywallRestoreButton"

        //Save instance
        private const val SAVED_INSTANCE_FRAGMENT_BUNDLE = "FRAGMENT_BUNDLE"
        /**
         * Keys for the current screen id and the fragment's nested state in the activity's saved
         * instance state.
         */
        private const val SAVED_INSTANCE_LAST_STATE = "LAST_STATE"
        const val PAYWALL_TYPE_FOR_COLLECTION = 0
        const val PAYWALL_TYPE_FOR_CONTENT_ITEM = 1
        const val PAYWALL_TYPE_FOR_PROJECT = 2
        const val PAYWALL_TYPE_SUBSCRIPTIONS_ONLY = 13
    }
}

/*
 * Static helpers shared by the reader's activities. The finish methods share one sequence: strip
 * the URI-grant flags from the launching intent, pass three caller checks, put a message code
 * under MESSAGE_TAG, then setResult and finish. If any check fails, the activity is left open with
 * no result. configureWithProject styles the action bar, status bar, menu icons and screen
 * orientation from a TWXProject, or from TWXReaderSettings when there is none. The install methods
 * add tinted menu items under fixed ids, which onOptionsItemSelected dispatches. The title font
 * and tab bar are read through TWXDatabaseHelper.executeTask and applied later in onResult.
 */
package com.allalin.articlelibrary.kits

import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.doOnLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.articlelibrary.ui.base.TWXCustomTypefaceSpan
import com.allalin.articlelibrary.ui.tabbar.TWXNavItem
import com.allalin.articlelibrary.ui.tabbar.TWXTabBarConfig
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer

object TWXActivityKit {

    /**
     * Menu item ids and request codes share this block but are used separately. The ids go to
     * Menu.add and are compared in onOptionsItemSelected. The request codes are used when results
     * come back.
     */
    private const val K_SETTINGS_MENU_ID = 0
    const val K_SHARE_MENU_ID = 1
    const val K_TOC_MENU_ID = 2
    private const val K_RELOAD_MENU_ID = 3
    const val K_DEBUG_MENU_ID = 4
    const val K_OFFLINE_MENU_ID = 5
    const val K_HAMBURGER_MENU_ID = 6
    const val K_PAYWALL_REQUEST_CODE = 7
    const val K_ENTITLEMENTS_REQUEST_CODE = 8
    const val K_SETTINGS_REQUEST_CODE = 9
    const val K_NAVIGATION_STACK_CODE = 10
    const val K_DOWNLOAD_ACTIVITY_STACK_CODE = 14
    private const val K_DOWNLOADING_MENU_ID = 12
    const val K_NOTIFICATION = 15

    private const val K_CLOSE_MENU_ID = 16

    /**
     * MESSAGE_TAG is the result extra key that holds one of the MESSAGE_* codes below.
     * MESSAGE_NUMBERS_OF_BACK holds the count set by finishWithNavigateUp.
     */
    const val MESSAGE_TAG = "com.allalin.twixlreader.MESSAGE"
    const val MESSAGE_NUMBERS_OF_BACK = "com.allalin.twixlreader.MESSAGE_NUMBERS_OF_BACK"
    const val MESSAGE_REFRESH = 1
    const val MESSAGE_JUST_BACK = 2
    const val MESSAGE_FINISH = 3
    private const val MESSAGE_ERROR = 4
    const val MESSAGE_GO_TO_ROOT = 5
    const val MESSAGE_GO_TO_SCANNER = 6
    const val MESSAGE_NAVIGATE_UP = 8
    const val MESSAGE_RELOAD_DATA = 9
    const val MESSAGE_TEST_PAYMENT = 11

    private const val MESSAGE_CONTENT_ITEM = "com.allalin.twixlreader.CONTENT_ITEM"
    const val MESSAGE_COLLECTION = "com.allalin.twixlreader.COLLECTION"
    const val MESSAGE_COLLECTION_ID = "com.allalin.twixlreader.COLLECTION_ID"

    const val K_REPORT_A_PROBLEM_REQUEST_CODE = 13

    const val K_SCANNER_CLOSE = 400
    const val REQUEST_CODE = "REQUEST_CODE"

    /**
     * Shared by every setMenuIconFromUrl call. Each pending Picasso target stays here until its
     * load succeeds or fails.
     */
    private val menuIconTargets: MutableList<Target> = ArrayList()

    /**
     * Looks for the calling component in three places, in order: callingActivity (set when the
     * activity was started for a result), then two extra keys. Its package name is then compared
     * case-sensitively with the app identifier.
     */
    private fun isProjectPackageNameTrusted(activity: Activity): Boolean {
        val protocol = TWXReaderSettings
        // The app identifier is derived from this activity.
        val projectPackageName = protocol.appIdentifier(activity)

        val intent = activity.intent
        var callingComponentName: ComponentName? = activity.callingActivity
        if (callingComponentName == null) {
            callingComponentName = intent.getParcelableExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY")
            if (callingComponentName == null) {
                callingComponentName = intent.getParcelableExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY")
            }
        }
        // When no caller is found, the left side is null, and Kotlin's nullable String.equals then
        // matches only a null identifier.
        return callingComponentName?.packageName.equals(projectPackageName, false)
    }

    /**
     * Resolves which activity the given intent would start. Returns true only when that class name
     * starts with "com.allalin", compared case-sensitively.
     */
    private fun isClassNameTrusted(intent: Intent, activity: Activity): Boolean {
        val componentName = intent.resolveActivity(activity.packageManager)
        val className = componentName.className

        return className.startsWith("com.allalin", false)
    }

    /**
     * Returns true only when the intent has neither FLAG_GRANT_READ_URI_PERMISSION nor
     * FLAG_GRANT_WRITE_URI_PERMISSION set.
     */
    private fun arePermissionsTrusted(intent: Intent): Boolean {
        val callerHasReadWritePermission =
            (intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0 ||
                    (intent.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0

        return !callerHasReadWritePermission
    }

    private fun removeReadWriteFlags(intent: Intent) {
        intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    /**
     * The result intent is the activity's own launching intent. The caller therefore gets back
     * every extra it sent, plus the message code added here.
     */
    fun finishWithMessage(msgId: Int, activity: Activity) {
        val intent = activity.intent

        // The flags are stripped before the checks run, so arePermissionsTrusted below sees the
        // intent without them.
        removeReadWriteFlags(intent)

        // Each failed check returns silently: setResult and finish are skipped and the activity
        // stays on screen.
        if (!isProjectPackageNameTrusted(activity)) {
            return
        }
        if (!isClassNameTrusted(intent, activity)) {
            return
        }
        if (!arePermissionsTrusted(intent)) {
            return
        }

        intent.putExtra(MESSAGE_TAG, msgId)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    /**
     * The content item is always put, even when null. The collection is added only when it is
     * non-null.
     */
    fun finishWithMessage(msgId: Int, activity: Activity, collection: TWXCollection?, contentItem: TWXContentItem?) {
        try {
            val intent = activity.intent

            removeReadWriteFlags(intent)

            if (!isProjectPackageNameTrusted(activity)) {
                return
            }
            if (!isClassNameTrusted(intent, activity)) {
                return
            }
            if (!arePermissionsTrusted(intent)) {
                return
            }
            intent.putExtra(MESSAGE_TAG, msgId)
            val bundle = Bundle()
            bundle.putParcelable(MESSAGE_CONTENT_ITEM, contentItem)
            if (collection != null) {
                bundle.putParcelable(MESSAGE_COLLECTION, collection)
            }
            intent.putExtras(bundle)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        } catch (e:Exception){

        }

    }
    /**
     * The collection id is put as a string extra even when it is null.
     */
    fun finishWithMessage(msgId: Int, activity: Activity, collectionId : String?) {
        try {
            val intent = activity.intent

            removeReadWriteFlags(intent)

            if (!isProjectPackageNameTrusted(activity)) {
                return
            }
            if (!isClassNameTrusted(intent, activity)) {
                return
            }
            if (!arePermissionsTrusted(intent)) {
                return
            }
            intent.putExtra(MESSAGE_TAG, msgId)
            val bundle = Bundle()
            bundle.putString(MESSAGE_COLLECTION_ID, collectionId)
            intent.putExtras(bundle)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        } catch (e:Exception){

        }

    }
    /**
     * Reports MESSAGE_ERROR with the message under the "error" extra. As with the other finish
     * methods, it uses RESULT_OK, so the receiver tells success from error only by the MESSAGE_TAG
     * value.
     */
    fun finishWithError(str: String?, activity: Activity) {
        val intent = activity.intent

        removeReadWriteFlags(intent)

        if (!isProjectPackageNameTrusted(activity)) {
            return
        }
        if (!isClassNameTrusted(intent, activity)) {
            return
        }
        if (!arePermissionsTrusted(intent)) {
            return
        }

        intent.putExtra(MESSAGE_TAG, MESSAGE_ERROR)
        intent.putExtra("error", str)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    /**
     * Adds the given request code under REQUEST_CODE next to the message, so the receiver can tell
     * which flow produced it.
     */
    fun finishWithMessage(msgId: Int, requestCode: Int, activity: Activity) {
        val intent = activity.intent

        removeReadWriteFlags(intent)

        if (!isProjectPackageNameTrusted(activity)) {
            return
        }
        if (!isClassNameTrusted(intent, activity)) {
            return
        }
        if (!arePermissionsTrusted(intent)) {
            return
        }

        intent.putExtra(MESSAGE_TAG, msgId)
        intent.putExtra(REQUEST_CODE, requestCode)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    /**
     * Sends MESSAGE_NAVIGATE_UP together with numbersOfBack, the count stored under
     * MESSAGE_NUMBERS_OF_BACK.
     */
    fun finishWithNavigateUp(activity: Activity, numbersOfBack: Int) {
        val intent = activity.intent

        removeReadWriteFlags(intent)

        if (!isProjectPackageNameTrusted(activity)) {
            return
        }
        if (!isClassNameTrusted(intent, activity)) {
            return
        }
        if (!arePermissionsTrusted(intent)) {
            return
        }

        intent.putExtra(MESSAGE_TAG, MESSAGE_NAVIGATE_UP)
        intent.putExtra(MESSAGE_NUMBERS_OF_BACK, numbersOfBack)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    class GoBackContainer(private val callback: TWXCallback) {
        private var mBackPressed: Long = 0
        private var timer: Timer? = null

        companion object {
            private const val TIME_INTERVAL = 500
        }
    }


    /**
     * Samples every fifth pixel in both directions and returns true as soon as
     * a sampled pixel is not fully opaque.
     */
    fun hasTransparency(bitmap: Bitmap): Boolean {
        val numSamplesX = 5
        val numSamplesY = 5
        // For a 12x7 bitmap, x takes 0, 5 and 10 and y takes 0 and 5, so six pixels are read. A
        // transparent pixel that lies only at other coordinates is not found.
        for (x in 0 until bitmap.width step numSamplesX) {
            for(y in 0 until bitmap.height step numSamplesY) {
                val pixel = bitmap.getPixel(x,y)
                val alpha = Color.alpha(pixel)
                if (alpha < 255) {
                    return true
                }

            }
        }
        return false
    }

    /**
     * Colors the title with the project's navBarForegroundColor and scales it by titleFontSize.
     * That color must be non-null, since the !! throws otherwise.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun setTitleFont(actionBar: ActionBar?, text: String?, project: TWXProject, font: Typeface?) {
        val titleFontSize = project.titleFontSize
        val textColor = TWXColorKit.parseColor(project.navBarForegroundColor!!)

        setBarForegroundColor(actionBar, text, textColor, font, titleFontSize)
    }

    /**
     * Without an action bar nothing happens, including the orientation change. The arrowBack flag
     * controls both the up button and which home indicator icon is set.
     */
    fun configureWithProject(activity: AppCompatActivity, actionBar: ActionBar?, menu: Menu?, project: TWXProject?, arrowBack: Boolean, title: String?) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(arrowBack)
            // With no project, the app-wide default colors from TWXReaderSettings and resources
            // are used. Orientation and menu tinting are skipped.
            if (project == null) {
                setDefaultBarColors(activity, title, actionBar, arrowBack)
            } else {
                // navBarBackgroundColor and navBarTintColor must both be set on the project here,
                // since !! throws on null.
                val backgroundColor = TWXColorKit.parseColor(project.navBarBackgroundColor!!)
                val foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
                setBarBackgroundColor(activity, actionBar, backgroundColor)


                // Orientation is applied before the menu and title work, so it takes effect even
                // while the title font is still loading.
                setScreenOrientation(activity, project)
                if (menu != null) {
                    // Every item is tinted except a hamburger item with a custom icon, which is
                    // skipped. The back arrow, close icon and title are configured afterwards.
                    for (i in 0 until menu.size()) {
                        val item = menu.getItem(i)
                        val drawable = item.icon
                        if (drawable != null) {
                            if (item.itemId != K_HAMBURGER_MENU_ID || project.sidebarIconUrl == null) {
                                TWXDrawableKit.setTintColor(drawable, foregroundColor)
                            } else {
                                // A hamburger item with a custom icon is left untinted
                                continue
                            }
                        }
                    }
                }
                // The back arrow takes priority. The close icon is used only in reviewer mode
                // without a back arrow. Otherwise the home indicator is left as it was.
                if (arrowBack) {
                    val arrowBackIcon = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back)
                    if (arrowBackIcon != null) {
                        TWXDrawableKit.setTintColorSrcIn(arrowBackIcon, foregroundColor)
                    }
                    actionBar.setHomeAsUpIndicator(arrowBackIcon)
                } else if (TWXReaderSettings.isReviewerMode()) {
                    val closeIcon = ContextCompat.getDrawable(activity, R.drawable.ic_close)
                    if (closeIcon != null) {
                        TWXDrawableKit.setTintColorSrcIn(closeIcon, foregroundColor)
                    }
                    actionBar.setHomeAsUpIndicator(closeIcon)
                }

                // With a title font id, the title is set only in onResult, after the font row is
                // read from the database. Until then this method leaves the title unchanged.
                if (project.titleFontId != null && project.titleFontId!!.isNotEmpty()) {
                    TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Any?>{
                        override fun onResult(result: Any?) {
                            // onResult casts the query result to TWXCustomFont, which matches what
                            // executeQuery returns below.
                            setTitleFont(actionBar, title, project, (result as TWXCustomFont).getTypeface(activity))
                        }

                        override fun executeQuery(database: TWXDatabase): TWXCustomFont {
                            return database.fontsDao()!!.getById(project.titleFontId)!!
                        }

                    })

                } else {
                    setTitleFont(actionBar, title, project, null)
                }

            }
        }
    }

    /**
     * The default path tints the title and the back arrow with navBarForegroundColor. A relative
     * size of 1f leaves the title at its normal size.
     */
    private fun setDefaultBarColors(activity: AppCompatActivity, title: String?, actionBar: ActionBar?, arrowBack: Boolean) {
        val protocol = TWXReaderSettings
        setBarBackgroundColor(activity, actionBar, ContextCompat.getColor(activity, R.color.nav_bar_background_color))
        setBarForegroundColor(actionBar, title, protocol.navBarForegroundColor(), null, 1f)
        if (actionBar != null && arrowBack) {
            val arrowBackIcon = activity.getDrawable(R.drawable.ic_arrow_back)
            TWXDrawableKit.setTintColor(arrowBackIcon!!, protocol.navBarForegroundColor())
            actionBar.setHomeAsUpIndicator(arrowBackIcon)
        }
    }

    /**
     * Both methods do nothing when the activity has no support action bar.
     */
    fun hideNavigationTools(activity: AppCompatActivity) {
        activity.supportActionBar?.hide()
    }

    fun showNavigationTools(activity: AppCompatActivity) {
        activity.supportActionBar?.show()
    }

    /**
     * Clears the light-status-bar appearance, so the status bar icons turn light.
     */
    fun setSystemUIDark(activity: AppCompatActivity) {
        val decor = activity.window.decorView
        // Before API 30 the xor flips the flag, so it clears it only when it is set.
        // setBarBackgroundColor calls this only after getSystemUIDark reports the flag as set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            decor.systemUiVisibility =
                decor.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // On API 30 and above, appearance 0 with the light-status-bar mask clears just that
            // bit.
            val controller = activity.window.insetsController
            controller!!.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
        }
    }

    /**
     * Asks the input method to show for the currently focused view. Any exception is logged
     * instead of thrown.
     */
    fun showKeyboard(activity: AppCompatActivity) {
        try {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(activity.currentFocus, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    //MARK: - Status bar colors
    fun setSystemUILight(activity: AppCompatActivity) {
        // Sets the light-status-bar appearance (dark icons). Before API 30 it ORs in the flag, and
        // from API 30 it sets the bit through the insets controller. Other appearance bits are
        // kept.
        val decor = activity.window.decorView
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            val controller = activity.window.insetsController
            controller!!.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
        }
    }

    /**
     * Returns true when the light-status-bar flag is set before API 30. From API 30 it returns
     * true when the APPEARANCE_LIGHT_STATUS_BARS bit is set.
     */
    fun getSystemUIDark(activity: AppCompatActivity): Boolean {
        var dark = false
        val window = activity.window
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                dark = true
            }
        } else {
            val controller = activity.window.insetsController
            // Mask test: other appearance bits do not affect the result.
            if (controller!!.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS != 0) {
                dark = true
            }
        }
        return dark
    }

    /**
     * Builds options for a fade-in and fade-out activity transition. Callers pass them when
     * starting the next activity.
     */
    fun configureTransitions(activity: Activity): ActivityOptionsCompat {
        return ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in,
            android.R.anim.fade_out)
    }

    /**
     * The action bar gets the exact color, while the status bar area gets a darkened version of
     * it.
     */
    private fun setBarBackgroundColor(activity: AppCompatActivity, actionBar: ActionBar?, color: Int) {
        actionBar?.setBackgroundDrawable(ColorDrawable(color))
        val darkenedColor = TWXColorKit.darkenColor(color)
        val window = activity.window
        // Below API 35 the darkened color goes to statusBarColor. From API 35 it is applied to the
        // decor view background instead.
        if (Build.VERSION.SDK_INT < 35) {
            window.statusBarColor = darkenedColor
        } else {
            window.decorView.setBackgroundColor(darkenedColor)
        }
        // A light darkened color gets dark status bar icons. Otherwise the light flag is cleared
        // only if it is currently set, which keeps the xor in setSystemUIDark from turning it on.
        if (TWXColorKit.colorIsLight(darkenedColor)) {
            setSystemUILight(activity)
        } else if (getSystemUIDark(activity)) {
            setSystemUIDark(activity)
        }
    }

    /**
     * A null title clears the title to "". An empty string leaves the current title untouched,
     * because the spans and setTitle run only for non-empty text.
     */
    private fun setBarForegroundColor(actionBar: ActionBar?, title: String?, color: Int, font: Typeface?, titleFontSize: Float) {
        if (actionBar == null) return
        if (title == null) {
            actionBar.setTitle("")
            return
        }
        val ssBuilder = SpannableString(title)
        if (!TextUtils.isEmpty(ssBuilder)) {
            ssBuilder.setSpan(ForegroundColorSpan(color), 0, ssBuilder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            if (font != null) {
                ssBuilder.setSpan(TWXCustomTypefaceSpan("", font), 0, ssBuilder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
            // RelativeSizeSpan multiplies the default size. For example, titleFontSize 1.5 shows
            // the title at 150%.
            ssBuilder.setSpan(RelativeSizeSpan(titleFontSize.toFloat()), 0, ssBuilder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            actionBar.setTitle(ssBuilder)
        }
    }

    /**
     * The value is matched case-insensitively, so "Landscape" and "LANDSCAPE" both lock landscape.
     * A null or any other value unlocks the orientation.
     */
    fun setScreenOrientation(activity: Activity, project: TWXProject) {
        when (project.supportedOrientations?.lowercase(Locale.ROOT)) {
            "landscape" ->
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "portrait" ->
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * The tint falls back to TWXReaderSettings when the project has no navBarTintColor. This
     * method accepts a null tint color, unlike the other install methods, which use !!.
     */
    fun installTocButton(menu: Menu, project: TWXProject) {
        val navBarTintColor = if (project.navBarTintColor != null) {
            TWXColorKit.parseColor(project.navBarTintColor!!)
        } else {
            TWXReaderSettings.navBarTintColor()
        }
        // Removing any existing item with this id first means repeated calls keep a single
        // table-of-contents item.
        menu.removeItem(K_TOC_MENU_ID)
        val item = menu.add(0, K_TOC_MENU_ID, 1, "Table of Contents")
        item.isChecked = true
        item.setIcon(R.drawable.ic_toc)
        val drawable = item.icon
        if (drawable != null) {
            TWXDrawableKit.setTintColor(drawable, navBarTintColor)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * For the install methods with a nullable project, a non-null project must carry
     * navBarTintColor. Only a null project falls back to TWXReaderSettings.
     */
    fun installShareButton(menu: Menu, project: TWXProject?) {
        val navBarTintColor = if (project != null) {
            TWXColorKit.parseColor(project.navBarTintColor!!)
        } else {
            TWXReaderSettings.navBarTintColor()
        }
        // Unlike installTocButton, nothing is removed first, so each call adds another item with
        // this id. The order values (0, 1, 2) decide where items sit relative to each other.
        val item = menu.add(0, K_SHARE_MENU_ID, 1, "Share")
        item.setIcon(R.drawable.ic_share)
        item.isChecked = true
        val drawable = item.icon
        if (drawable != null) {
            TWXDrawableKit.setTintColor(drawable, navBarTintColor)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * SHOW_AS_ACTION_IF_ROOM lets the system move the settings item into the overflow menu when
     * the bar is full.
     */
    fun installSettingsButton(menu: Menu, project: TWXProject?) {
        val navBarTintColor = if (project != null) {
            TWXColorKit.parseColor(project.navBarTintColor!!)
        } else {
            TWXReaderSettings.navBarTintColor()
        }
        val item = menu.add(0, K_SETTINGS_MENU_ID, 2, "Settings")
        item.isChecked = true
        item.setIcon(R.drawable.ic_settings)
        val drawable = item.icon
        if (drawable != null) {
            TWXDrawableKit.setTintColor(drawable, navBarTintColor)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    /**
     * The reload item gets order 0, which places it before share and debug (order 1) and settings
     * (order 2).
     */
    fun installReloadButton(menu: Menu, project: TWXProject?) {
        val navBarTintColor = if (project != null) {
            TWXColorKit.parseColor(project.navBarTintColor!!)
        } else {
            TWXReaderSettings.navBarTintColor()
        }
        val item = menu.add(0, K_RELOAD_MENU_ID, 0, "Reload")
        item.setIcon(R.drawable.ic_refresh)
        val drawable = item.icon
        if (drawable != null) {
            TWXDrawableKit.setTintColor(drawable, navBarTintColor)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        item.isChecked = true
    }

    /**
     * Adds a cloud icon under K_DOWNLOADING_MENU_ID that is always shown. onOptionsItemSelected
     * has no branch for this id.
     */
    fun installDownloadButton(menu: Menu, project: TWXProject?) {
        val navBarTintColor = if (project != null) {
            TWXColorKit.parseColor(project.navBarTintColor!!)
        } else {
            TWXReaderSettings.navBarTintColor()
        }
        val item = menu.add(0, K_DOWNLOADING_MENU_ID, 0, "Downloading")
        item.setIcon(R.drawable.ic_cloud_queue)
        item.isChecked = true
        val drawable = item.icon
        if (drawable != null) {
            TWXDrawableKit.setTintColor(drawable, navBarTintColor)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * Shows a spinner as the item's action view in place of an icon. It is sized and padded
     * through TWXPixelKit.scaledPixel.
     */
    fun installLoadingButton(activity: AppCompatActivity?, menu: Menu, project: TWXProject?) {
        val navBarTintColor = if (project != null) {
            TWXColorKit.parseColor(project.navBarTintColor!!)
        } else {
            TWXReaderSettings.navBarTintColor()
        }
        val item = menu.add(0, 2, 0, "Loading")
        val loader = ProgressBar(activity)
        loader.setPadding(0, 0, TWXPixelKit.scaledPixel(10f, activity!!), 0)
        loader.layoutParams = ViewGroup.LayoutParams(
            TWXPixelKit.scaledPixel(30f, activity),
            TWXPixelKit.scaledPixel(30f, activity)
        )
        // BlendModeColorFilter requires API 29. Older versions use the PorterDuff setter with the
        // same SRC_IN tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            loader.indeterminateDrawable.colorFilter = BlendModeColorFilter(navBarTintColor,
                BlendMode.SRC_IN)
        } else {
            loader.indeterminateDrawable.setColorFilter(navBarTintColor, PorterDuff.Mode.SRC_IN)
        }
        item.actionView = loader
        item.isChecked = true
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    /**
     * The enabled flag chooses between the done and download cloud icons. Both are tinted the same
     * way.
     */
    fun installOfflineButton(menu: Menu, project: TWXProject?, enabled: Boolean) {
        val navBarTintColor = if (project != null) {
            TWXColorKit.parseColor(project.navBarTintColor!!)
        } else {
            TWXReaderSettings.navBarTintColor()
        }
        val item = menu.add(0, K_OFFLINE_MENU_ID, 0, "Offline")
        if (enabled) {
            item.setIcon(R.drawable.ic_cloud_done)
        } else {
            item.setIcon(R.drawable.ic_cloud_download)
        }
        item.isChecked = true
        val drawable = item.icon
        if (drawable != null) {
            TWXDrawableKit.setTintColor(drawable, navBarTintColor)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * The developerMode flag chooses the developer icon, otherwise the phone icon.
     */
    fun installDebugButton(menu: Menu, project: TWXProject?, developerMode: Boolean) {
        val navBarTintColor = if (project != null) {
            TWXColorKit.parseColor(project.navBarTintColor!!)
        } else {
            TWXReaderSettings.navBarTintColor()
        }
        val item = menu.add(0, K_DEBUG_MENU_ID, 1, "Debug")
        if (developerMode) {
            item.setIcon(R.drawable.ic_developer_mode)
        } else {
            item.setIcon(R.drawable.ic_phone)
        }
        item.isChecked = true
        val drawable = item.icon
        if (drawable != null) {
            TWXDrawableKit.setTintColor(drawable, navBarTintColor)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    /**
     * Adds the hamburger item with an empty title. It is always shown in the bar.
     */
    fun installMenuButton(menu: Menu, project: TWXProject, context: Context) {

        // The tint falls back to TWXReaderSettings when navBarTintColor is null, so this method
        // needs no tint color on the project.
        val navBarTintColor = project.navBarTintColor?.let {
             TWXColorKit.parseColor(it)
        } ?: TWXReaderSettings.navBarTintColor()

        val item = menu.add(0, K_HAMBURGER_MENU_ID, 2, "")
        item.isChecked = true
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        // A custom icon URL is loaded asynchronously and never tinted. This matches
        // configureWithProject, which skips tinting this item when sidebarIconUrl is set.
        if (project.sidebarIconUrl != null) {
            setMenuIconFromUrl(context, item, project.sidebarIconUrl!!)
        } else {
            item?.setIcon(R.drawable.ic_menu)
            val drawable = item?.icon
            if (drawable != null) {
                TWXDrawableKit.setTintColor(drawable, navBarTintColor)
            }
        }
    }

    /**
     * Loads the image with Picasso and replaces the menu item's icon when it arrives. Until then
     * the icon is whatever onPrepareLoad sets.
     */
    fun setMenuIconFromUrl(context: Context, menuItem: MenuItem, imageUrl: String) {

        val target: Target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                // mutate gives this icon its own drawable state, so later tinting or bounds
                // changes do not reach other drawables from the same bitmap.
                val drawable: Drawable = BitmapDrawable(context.resources, bitmap).mutate()
                menuItem.icon = drawable
                menuIconTargets.remove(this)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                // On failure the icon becomes whatever error drawable Picasso passes, and the
                // target is released from menuIconTargets.
                menuItem.icon = errorDrawable
                menuIconTargets.remove(this)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                menuItem.icon = placeHolderDrawable
            }
        }

        // Keeps a strong reference so the target is not collected before the image arrives
        menuIconTargets.add(target)

        val requestCreator = Picasso.get().load(imageUrl)
        requestCreator.noFade()
        // NO_CACHE skips the memory cache on both read and write, so every call fetches the image
        // again.
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE)
        // centerInside scales the image to fit within 100x100 while keeping its aspect ratio. For
        // example, 400x200 becomes 100x50.
        requestCreator.resize(100, 100)
        requestCreator.centerInside()
        requestCreator.into(target)
    }


    /**
     * Adds an always-shown close icon under K_CLOSE_MENU_ID. onOptionsItemSelected has no branch
     * for this id and returns false for it.
     */
    fun installCloseButton(
        menu: Menu,
        project: TWXProject?
    ) {
        val navBarTintColor = if (project != null) {
            TWXColorKit.parseColor(project.navBarTintColor!!)
        } else {
            TWXReaderSettings.navBarTintColor()
        }
        val item = menu.add(0, K_CLOSE_MENU_ID, 0, "Close")
        item.setIcon(R.drawable.ic_close)

        item.isChecked = true
        val drawable = item.icon
        if (drawable != null) {
            TWXDrawableKit.setTintColor(drawable, navBarTintColor)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * Without a tab-bar project, the bar views are removed and a bottom inset of 0 is reported at
     * once. Otherwise the inset is reported only after the query, configuration and layout finish.
     */
    fun installTabBarIfNeeded(
        context: Context,
        project: TWXProject?,
        currentContentItem: TWXContentItem?,
        collection: TWXCollection?,
        bottomNav: BottomNavigationView,
        topNavContainer: FrameLayout,
        tabLayout: TabLayout,
        launcher: ActivityResultLauncher<Intent>,
        onBottomInsetChanged: ((Int) -> Unit)? = null
    ) {
        if (project != null && project.useTabBar) {
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
                // font and itemMap are filled in executeQuery and read in onResult. This relies on
                // the query finishing before the result is delivered.
                private var font: TWXCustomFont? = null
                private val itemMap: MutableMap<String, TWXContentItem> = LinkedHashMap()

                override fun onResult(result: Any?) {
                    // Anything other than a list is ignored. The tab bar then stays unconfigured
                    // and no inset is reported.
                    val results = result as? List<*>
                    if (results != null) {
                        val navItems = ArrayList(results.filterIsInstance<TWXNavItem>())
                        TWXTabBarConfig.configure(context, bottomNav, topNavContainer, tabLayout, project, navItems,
                            font, currentContentItem?.id) { itemId: String ->
                            val item = itemMap[itemId]
                            if (item != null) {
                                TWXNavigator.navigateToContentItem(item, collection, project, 0, context as Activity, launcher)
                            }
                            true
                        }
                        // The inset is measured after layout so the bar's real height is known.
                        // For example, a visible bar 56 high with bottomMargin 8 reports 64, and a
                        // bar that is not visible reports 0.
                        bottomNav.doOnLayout {
                            var bottomInset = 0
                            if (bottomNav.visibility == View.VISIBLE) {
                                bottomInset = bottomNav.height +
                                        ((bottomNav.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                            }
                            onBottomInsetChanged?.invoke(bottomInset)
                        }
                    }
                }

                override fun executeQuery(database: TWXDatabase): ArrayList<TWXNavItem> {
                    val navItems = ArrayList<TWXNavItem>()
                    // The tab bar collection must exist for the project, since !! throws on null.
                    val tabBarCollection = database.collectionsDao()?.getTabBarCollection(project.id)
                    val contentItems = database.itemDao()?.getAllFromCollectionId(project.id, tabBarCollection!!.id)
                    // The tab bar shows at most the first five items by sort order
                    for (item in (contentItems as ArrayList<TWXContentItem>).sortedBy { it.sortOrder }.take(5)) {
                        // Items are sorted by sortOrder and only the first five are kept. For
                        // example, seven items sorted 3, 1, 7, 2, 9, 4, 5 keep 1, 2, 3, 4, 5.
                        val online = !project.offlineMode
                        // A preview image is requested only for items that are not free and whose
                        // tab bar collection has a previewCollectionId.
                        val usePreview = !item.isFree && tabBarCollection?.previewCollectionId != null
                        val image = item.getImage("cover", online, 48, 48, usePreview)
                        itemMap[item.id] = item
                        navItems.add(TWXNavItem(item.id, item.title ?: "", image))
                    }
                    // Uses tabBarFontId when it is set, otherwise titleFontId. The font stays null
                    // if neither finds a row.
                    font = database.fontsDao()?.getById(project.tabBarFontId ?: project.titleFontId)
                    return navItems
                }
            })
            return
        }
        // Clearing the bar here covers a project that has turned its tab bar off since the last
        // call.
        TWXTabBarConfig.remove(bottomNav, topNavContainer, tabLayout)
        onBottomInsetChanged?.invoke(0)
    }


    /**
     * The return value is the Boolean the caller passes back from its own onOptionsItemSelected.
     */
    fun onOptionsItemSelected(activity: Activity, launcher : ActivityResultLauncher<Intent>,  clickListener: TWXMenuItemsClickListener, item: MenuItem, project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?): Boolean {
        // For settings, the result of navigateToSettingsForProject is returned directly.
        return if (item.itemId == K_SETTINGS_MENU_ID) {
            TWXNavigator.navigateToSettingsForProject(project, collection, contentItem, activity, launcher)
        } else if (item.itemId == K_SHARE_MENU_ID) {
            // Share runs only when the project, collection and content item are all non-null. The
            // TOC is hidden first. The method returns true even when nothing is shared.
            if (project != null && collection != null && contentItem != null) {
                clickListener.onDetailPageHideTOC()
                TWXNavigator.navigateToShare(project, collection, contentItem, activity)
            }
            true
        } else if (item.itemId == K_TOC_MENU_ID) {
            clickListener.onDetailPageToggleTOC()
            true
        } else if (item.itemId == K_RELOAD_MENU_ID) {
            clickListener.forceFullReloadWithHUD(launcher)
            true
        } else if (item.itemId == android.R.id.home) {
            activity.finish()
            false
        } else {
            false
        }
    }
}

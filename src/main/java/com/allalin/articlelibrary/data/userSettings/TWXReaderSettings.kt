package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import androidx.core.content.ContextCompat
import com.allalin.articlelibrary.R

/**
 * The app's static settings. The values the build sets (project, app key, server, colours) are
 * read from res/values/settings.xml by [init] at start-up; the rest is fixed for this app.
 */
object TWXReaderSettings {

    private const val K_APP_BUILD_TYPE = "android-google-play"
    private const val K_READER_VERSION = "3.0"
    private const val K_READER_BUILD = "1"
    /** Cache limit for downloaded content; the cache cleanup evicts items above it. */
    private const val K_MAX_CACHE_SIZE = 1000L * 1000 * 1000
    /** Space left free on the device when downloading. */
    private const val K_MIN_FREE_SPACE = 100L * 1000 * 1000

    private var projectId = ""
    private var applicationId = ""
    private var audioPlaysInBackground = false
    private var navBarTintColor = 0
    private var navBarForegroundColor = 0

    /** Base URL of the distribution server (ends with '/'). */
    var serverBaseUrl = ""

    /** The app identifier stored by [setAppIdentifier], null before. */
    private var storedAppIdentifier: String? = null

    /** Country code that the project's scripting data last gave. */
    private var countryCode: String? = null

    /** This build is the publication app, not the reviewer app. */
    @get:JvmName("reviewerModeValue")
    val isReviewerMode: Boolean
        get() = isReviewerMode()

    /** This build is not the classic viewer app. */
    val isViewerClassicApp = false

    /** Reads the settings of res/values/settings.xml. */
    fun init(context: Context) {
        projectId = context.getString(R.string.project_id)
        applicationId = context.getString(R.string.application_id)
        serverBaseUrl = context.getString(R.string.server_base_url)
        audioPlaysInBackground = context.resources.getBoolean(R.bool.audio_plays_in_background)
        navBarTintColor = ContextCompat.getColor(context, R.color.nav_bar_tint_color)
        navBarForegroundColor = ContextCompat.getColor(context, R.color.nav_bar_foreground_color)
    }

    fun isReviewerMode(): Boolean = false

    fun projectId(): String = projectId

    fun applicationId(): String = applicationId

    fun appIdentifier(context: Context): String = context.packageName

    fun appIdentifier(): String? = storedAppIdentifier

    fun setAppIdentifier(context: Context) {
        storedAppIdentifier = context.packageName
    }

    fun appName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun fullAppName(context: Context): String = appName(context) + " " + appVersion(context)

    fun appBuildType(): String = K_APP_BUILD_TYPE

    fun twixlVersion(): String = K_READER_VERSION

    fun twixlBuild(): String = K_READER_BUILD

    fun audioPlaysInBackground(): Boolean = audioPlaysInBackground

    fun navBarTintColor(): Int = navBarTintColor

    fun navBarBackgroundColor(context: Context): Int = ContextCompat.getColor(context, R.color.nav_bar_background_color)

    fun navBarForegroundColor(): Int = navBarForegroundColor

    fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode
    }

    /** Purchases are never simulated in this app. */
    fun shouldSimulateAppPurchases(context: Context): Boolean = false

    fun maxCacheSize(context: Context): Long = K_MAX_CACHE_SIZE

    /** Bytes that downloads may still use on the storage of the app's files. */
    fun maxFreeSpace(context: Context): Long = context.filesDir.usableSpace - K_MIN_FREE_SPACE
}

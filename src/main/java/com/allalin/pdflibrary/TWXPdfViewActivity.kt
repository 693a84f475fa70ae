/*
 * Shows a PDF described by parcelled reader options in one of two fragments, a reading view and a
 * page overview, under a toolbar built in code and tinted from those options. onCreate reads the
 * intent extras and builds a FrameLayout that holds the fragment container with the Toolbar
 * overlaid on top. loadDocument then picks the starting page and fragment and styles the title.
 * switchToFragment swaps fragments and invalidates the menu, so onCreateOptionsMenu recomputes
 * which toolbar items show from currentFragmentId. Search text is checked on a main-thread Handler
 * after a pause in typing and searched in the options' cleaned document; page changes, actions and
 * errors are reported through the handler carried in the options.
 */
package com.allalin.pdflibrary

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.Bookmark
import com.google.firebase.analytics.FirebaseAnalytics
import com.allalin.pdflibrary.handler.TWXPdfPagesHandler
import com.allalin.pdflibrary.list.TWXPageViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.models.TWXPdfSearchItem
import com.allalin.pdflibrary.models.TWXSearchPdf

class TWXPdfViewActivity : AppCompatActivity(), MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener,
    TWXViewFragment.ViewFragmentListener, TWXPageViewAdapter.TWXPageViewListener {

    /**
     * Read from the intent in onCreate; when it is missing the activity finishes at once, so every
     * later use dereferences it with !!.
     */
    internal var options: TWXPdfReaderOptions? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Main-looper handler that runs inputFinishChecker after each long enough search edit;
     * onDestroy and short queries remove pending runs.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var collectionId: String? = null
    private var contentItemId: String? = null
    /**
     * Styled toolbar title built in loadDocument and reapplied by switchToFragment whenever the
     * reading view is shown.
     */
    private var title: Spannable? = null
    private var playItem: MenuItem? = null
    private var searchItem: MenuItem? = null
    /**
     * -1 means no fragment has been shown yet, so the first switchToFragment call always commits a
     * transaction.
     */
    private var currentFragmentId = -1
    /**
     * Latest query text, stored by onQueryTextChange and read later by the delayed search check
     * rather than captured at post time.
     */
    private var searchtext = ""
    internal var currentFragment: Fragment? = null

    companion object {
        const val EXTRA_PDF_OPTIONS = "com.allalin.EXTRA_PDF_OPTIONS"
        const val EXTRA_PDF_COLLECTION_ID = "extraPdfCollectionId"
        const val EXTRA_PDF_CONTENT_ITEM_ID = "extraPdfContentItemId"
        /**
         * Bundle keys for the current page and for the fragment id (0 or 1), written by
         * onSaveInstanceState and read back in onCreate and loadDocument.
         */
        private const val SAVED_INSTANCE_DOCUMENT_PAGE =
            "com.allalin.SAVED_INSTANCE_DOCUMENT_PAGE"
        private const val SAVED_INSTANCE_CURRENT_VIEW =
            "com.allalin.SAVED_INSTANCE_CURRENT_VIEW"
        private const val CURRENT_VIEW_FRAGMENT = 0
        private const val CURRENT_PAGE_FRAGMENT = 1
        /**
         * Result code set when the document is missing or not initialised, just before the
         * activity finishes.
         */
        private const val PDF_FAILED_TO_LOAD = 101
        const val SECURE_WHEN_IN_BACKGROUND = "secureWhenInBackground"
        const val SAVE_PDF_READ_POSITION = "savePdfReadPosition"
        /**
         * Weights red, green and blue by perceived brightness, then inverts the result to get
         * darkness in 0..1; below 0.5 counts as light. Mid grey 128 gives 1 - 128/255 ≈ 0.498, so
         * it counts as light, while 127 gives ≈ 0.502 and does not.
         */
        fun colorIsLight(color: Int): Boolean {
            val darkness =
                1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(
                    color
                )) / 255
            return darkness < 0.5
        }

        /**
         * Scales only the HSV value by 0.8 and keeps hue and saturation, so white (V 1.0) becomes
         * grey 204,204,204 and black stays black.
         */
        fun darkenColor(color: Int): Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            hsv[2] = hsv[2] * 0.8f
            return Color.HSVToColor(hsv)
        }

        /**
         * Returns true when the light status bar appearance is active. On R and above it checks
         * only the light status bar bit of the appearance value.
         */
        private fun getSystemUIDark(activity: AppCompatActivity?): Boolean {
            // Dereferences activity with !!, so a null argument throws before any flag is read.
            val window = activity!!.getWindow()
            val decorView = window.getDecorView()

            // Check the current status bar appearance
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if ((decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                    return false
                }
            } else {
                // On R and above the appearance is read from the window's insets controller, which
                // is assumed to exist.
                val controller = window.insetsController
                if ((controller!!.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) == 0) {
                    return false
                }
            }
            return true
        }

        private fun setSystemUIDark(activity: AppCompatActivity) {
            val window = activity.getWindow()
            val decorView = window.getDecorView()

            // Switch the status bar icons away from the light appearance
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                var systemBarsAppearance = decorView.systemUiVisibility
                // XOR toggles the light status bar bit instead of clearing it; onCreate calls this
                // only after getSystemUIDark reported the bit set, so the toggle turns it off
                // there.
                systemBarsAppearance = systemBarsAppearance xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                decorView.systemUiVisibility = systemBarsAppearance
            } else {
                val controller = window.insetsController
                // Passing 0 as the value with the light-status-bar mask clears only that bit and
                // leaves other appearance bits alone.
                controller!!.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            }
        }

        private fun setSystemUILight(activity: AppCompatActivity) {
            val window = activity.getWindow()
            val decorView = window.getDecorView()

            // Switch the status bar icons to the light appearance
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                val controller = window.insetsController
                controller!!.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }

        /**
         * Casts the current fragment to TWXViewFragment, so it must only run while the reading
         * view is shown, or the cast throws. It stops text-to-speech and resets the play menu icon
         * and its tint.
         */
        private fun runPauseSpeechConfig(activity: TWXPdfViewActivity) {
            val currentFragment = activity.currentFragment!!
            (currentFragment as TWXViewFragment).stopTextPageToSpeech()
            activity.isPlayingPodcast = false
            activity.playItem?.setIcon(R.drawable.ic_play)
            activity.playItem?.let { activity.changeColorMenuItem(it) }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun handleLauncherResult(result: Any?) {
        }

        /**
         * Subtracting (lastTextEdit + delay - 500) from now means a run only searches when at
         * least 500 ms have passed since the latest edit. Edits at 10000 and 10800 post runs for
         * 11000 and 11800: the first sees 11000 - 11300 = -300 and skips, the second sees 11800 -
         * 11300 = 500 and searches. Queries of two characters or fewer are never searched.
         */
        private fun runInputFinishChecker(activity: TWXPdfViewActivity) {
            val diff: Long =
                System.currentTimeMillis() - (activity.lastTextEdit + activity.delay - 500)
            if (diff > 0 && activity.searchtext.length > 2) {
                TWXSearchPdf.search(
                    activity.options!!.cleanDoc()!!,
                    object : TWXSearchPdf.SearchPdfListener {
                        // Search failures go to the options' handler, if any, with the base
                        // context.
                        override fun onException(e: PDFException) {
                            if (activity.options!!.handler != null) {
                                activity.options!!.handler!!.onPDFException(e, activity.baseContext)
                            }
                        }

                        // Results are delivered only when the reading fragment is still current;
                        // in the page overview they are dropped.
                        override fun onListLoaded(list: List<TWXPdfSearchItem>) {
                            val fragment = activity.currentFragment
                            if (fragment is TWXViewFragment) {
                                fragment.onSearchUpdated(list)
                            }
                        }
                    },
                    activity.searchtext
                )
            }
        }
    }

    /**
     * Created once per activity so handler.removeCallbacks can find and cancel the same instance
     * that postDelayed queued.
     */
    private val inputFinishChecker = Runnable { runInputFinishChecker(this) }
    private var lastTextEdit: Long = 0
    /**
     * Milliseconds each edit waits before its search check runs; runInputFinishChecker also reads
     * it when computing the quiet period.
     */
    private val delay: Long = 1000
    private var isPlayingPodcast = false
    private var isSecureWhenInBackground: Boolean = false
    private var isSavePdfReadPosition: Boolean = false
    private var lastSearch = ""
    private var actionBarHeight = 0
    private var statusBarInset = 0

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity reaches STARTED, as the Activity Result API requires.
     */
    val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleLauncherResult(result) }

    /**
     * Offsets the fragment container below the status bar only on API 35 and above, where the
     * toolbar's insets listener records statusBarInset; below that the status bar part is 0. With
     * an inset of 63 and actionBarHeight 147, passing true gives 210 and false gives 63. Layout
     * params are reassigned only when the margin changes, which avoids a needless relayout.
     */
    private fun setFragmentTopMargin(includeActionBar: Boolean) {
        val fragmentContainer = findViewById<RelativeLayout>(R.id.fragment_manager) ?: return
        val lp = fragmentContainer.layoutParams as FrameLayout.LayoutParams
        val statusBar = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) statusBarInset else 0
        val desired = statusBar + if (includeActionBar) actionBarHeight else 0
        if (lp.topMargin != desired) {
            lp.topMargin = desired
            fragmentContainer.layoutParams = lp
        }
    }

    /**
     * When touch exploration (TalkBack) is on, the bar is always shown, so a hide request keeps it
     * visible for screen-reader users.
     */
    private fun setToolbarVisibility(show: Boolean) {
        val actionBar = supportActionBar
        if (actionBar != null) {
            if (show || isTalkbackEnabled()) actionBar.show() else actionBar.hide()
        }
        setFragmentTopMargin(false)
    }

    private fun changeToolbarVisibility() {
        supportActionBar?.let {
            setToolbarVisibility(!it.isShowing)
        }
    }

    private fun isTalkbackEnabled(): Boolean {
        val accessibilityManager =
            getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
        return accessibilityManager.isTouchExplorationEnabled
    }

    private fun switchToFragment(fragmentId: Int) {

        // Does nothing if the requested fragment is already shown or the activity is finishing;
        // fragmentId should be one of the two fragment constants, otherwise the old
        // currentFragment is committed again.
        if (currentFragmentId != fragmentId && !isFinishing) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(
                android.R.animator.fade_in,
                android.R.animator.fade_out
            )
            when (fragmentId) {
                CURRENT_PAGE_FRAGMENT -> {
                    currentFragment =
                        TWXPageFragment.newInstance(options)
                    setToolbarVisibility(true)
                    setFragmentTopMargin(false)
                    // Requires options.handler to be non-null in the overview case; the !! throws
                    // otherwise.
                    options!!.handler!!.onOverviewPressed()
                    supportActionBar?.let {
                        it.setTitle("")
                        it.setDisplayHomeAsUpEnabled(false)
                    }
                }
                CURRENT_VIEW_FRAGMENT -> {
                    currentFragment = TWXViewFragment.newInstance(
                        options, isSecureWhenInBackground, isSavePdfReadPosition
                    )
                    setFragmentTopMargin(false)
                    setToolbarVisibility(true)
                    supportActionBar?.let {
                        it.setTitle(title)
                        it.setDisplayHomeAsUpEnabled(true)
                    }
                }
            }
            // The id is updated before commit so the invalidateOptionsMenu below sees the new
            // fragment when it recomputes item visibility.
            currentFragmentId = fragmentId
            fragmentTransaction.replace(R.id.fragment_manager, currentFragment!!)
            fragmentTransaction.commit()
        }
        // Runs even when no switch happened, so menu visibility is always recomputed from the
        // current state.
        invalidateOptionsMenu()
    }

    override fun onOpenTocView() {
        (currentFragment as? TWXViewFragment)?.closeSearch(true)
    }

    override fun onCloseTocView() {

    }

    override fun onOpenSearchView() {

    }

    /**
     * An iconified search view means no search is open, so this close request finishes the
     * activity; otherwise the search collapses and its text is kept in lastSearch for the next
     * focus.
     */
    override fun onCloseSearchView() {
        val sv = searchItem!!.getActionView() as SearchView
        lastSearch = sv.getQuery().toString()
        if (sv.isIconified) {
            finish()
        } else {
            sv.onActionViewCollapsed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The overlay feature must be requested before setContentView; with it the toolbar floats
        // over the fragment content instead of pushing it down.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)

        options = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_PDF_OPTIONS, TWXPdfReaderOptions::class.java)
        } else {
            intent.getParcelableExtra(EXTRA_PDF_OPTIONS)
        }
        collectionId = intent.getStringExtra(EXTRA_PDF_COLLECTION_ID)
        contentItemId = intent.getStringExtra(EXTRA_PDF_CONTENT_ITEM_ID)
        isSecureWhenInBackground = intent.getBooleanExtra(SECURE_WHEN_IN_BACKGROUND, false)
        isSavePdfReadPosition = intent.getBooleanExtra(SAVE_PDF_READ_POSITION, false)


        // Without options nothing can be shown, so the activity finishes and returns before any
        // other option is read.
        if (options == null) {
            Toast.makeText(this, "Please include the options", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        val backgroundColor = options!!.backgroundColor
        getWindow().getDecorView().setBackgroundColor(backgroundColor)

        val toolbarColor = options!!.toolbarColor
        val toolbarTextColor = options!!.toolbarTextColor

        val typedValue = TypedValue()
        // Uses the theme's actionBarSize; if it cannot be resolved, 56 dp is used, e.g. 154 px at
        // density 2.75.
        actionBarHeight = if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
        } else {
            (56 * resources.displayMetrics.density).toInt()
        }

        val root = FrameLayout(this)
        root.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The container takes the fragment_manager id so switchToFragment and setFragmentTopMargin
        // can find it; it is added first so the toolbar added next draws above it.
        val fragmentContainer = RelativeLayout(this)
        fragmentContainer.id = R.id.fragment_manager
        root.addView(fragmentContainer, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val toolbar = Toolbar(this)
        toolbar.id = R.id.toolbar
        toolbar.setBackgroundColor(toolbarColor)
        toolbar.setTitleTextColor(toolbarTextColor)
        toolbar.elevation = 4f * resources.displayMetrics.density
        toolbar.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            actionBarHeight,
            Gravity.TOP
        )
        root.addView(toolbar)

        // Must come before the home indicator setup below and before the menu is created, since
        // both go through supportActionBar.
        setSupportActionBar(toolbar)

        val backDrawable = getDrawable(R.drawable.ic_arrow_back)
        backDrawable?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(toolbarTextColor, BlendModeCompat.SRC_IN))
        supportActionBar?.setHomeAsUpIndicator(backDrawable)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On API 35 and above the window draws under the system bars, so the listener pushes the
        // toolbar down by the top system bar inset and stores that inset for setFragmentTopMargin.
        // The insets are returned unconsumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            toolbar.fitsSystemWindows = false
            toolbar.setOnApplyWindowInsetsListener { v, insets ->
                val bars = insets.getInsets(
                    WindowInsets.Type.systemBars()
                )
                statusBarInset = bars.top
                val tlp = v.layoutParams as FrameLayout.LayoutParams
                tlp.topMargin = bars.top
                tlp.height = actionBarHeight
                v.layoutParams = tlp
                setFragmentTopMargin(false)
                insets
            }
        }

        setContentView(root)
        // Runs after setContentView because it looks up the fragment container and sets the action
        // bar title.
        loadDocument(savedInstanceState)

        // Below API 35 the status bar itself is coloured; from API 35 on, the status bar is
        // transparent, so the decor background is darkened instead, overriding the colour set
        // earlier in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setStatusBarColor(darkenColor(backgroundColor))
        } else {
            getWindow().getDecorView().setBackgroundColor(darkenColor(backgroundColor))
        }

        // A light darkened background gets the light-status-bar appearance (dark icons); otherwise
        // that appearance is cleared if it is currently on.
        if (colorIsLight(darkenColor(backgroundColor))) {
            setSystemUILight(this)
        }else{
            if (getSystemUIDark(this)){
                setSystemUIDark(this)
            }
        }

        // Reports the restored page, or page 0 on a fresh start; sendAnalyticEvent adds 1, so the
        // events carry page numbers counted from 1.
        if (savedInstanceState != null) {
            sendAnalyticEvent(savedInstanceState.getInt(SAVED_INSTANCE_DOCUMENT_PAGE))
        } else {
            sendAnalyticEvent(0)
        }

        // Routes system back presses through the same logic as the toolbar home button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { onBackDispatched() }
        })
    }

    private fun onBackDispatched() {
        // From the page overview, back returns to the reading view; from the reading view it
        // closes the activity.
        if (currentFragmentId != CURRENT_VIEW_FRAGMENT) {
            switchToFragment(CURRENT_VIEW_FRAGMENT)
        } else {
            this@TWXPdfViewActivity.finish()
        }
    }

    /**
     * Called again after every invalidateOptionsMenu, so item visibility below always reflects the
     * current fragment and option flags.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pdfview, menu)
        searchItem = menu.findItem(R.id.action_search)
        val tocItem = menu.findItem(R.id.action_toc)
        val shareItem = menu.findItem(R.id.action_share)
        val pageItem = menu.findItem(R.id.action_overview)
        val press_noPdfViewItem = menu.findItem(R.id.action_cancel)

        changeColorMenuItem(searchItem!!)
        changeColorMenuItem(tocItem!!)
        changeColorMenuItem(shareItem!!)
        changeColorMenuItem(pageItem!!)
        // The cancel item is tinted without !!, so a missing item here throws inside
        // changeColorMenuItem rather than at this call.
        changeColorMenuItem(press_noPdfViewItem)

        val searchView = searchItem!!.getActionView() as SearchView
        // Each time the search field gains focus it is refilled with the query kept in lastSearch;
        // passing false stops it from being submitted.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Restore the last query without submitting it
                searchView.setQuery(lastSearch, false)
            }
        }

        // Reaches into the SearchView's internal text field, close button and search button by
        // resource id to resize and tint them.
        val searchText = searchView.findViewById<EditText>(es.rba.patrones.R.id.search_src_text)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        searchText.layoutParams = layoutParams

        val btnClearSearch = searchView.findViewById<ImageView>(es.rba.patrones.R.id.search_close_btn)
        val searchBtn = searchView.findViewById<ImageView>(es.rba.patrones.R.id.search_button)

        // The clear button gets at least a 50 dp square touch target, e.g. 150 px at density 3.
        val closeButtonSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics
        ).toInt()

        btnClearSearch.minimumWidth = closeButtonSize
        btnClearSearch.minimumHeight = closeButtonSize
        val clearDrawable = btnClearSearch.drawable
        // mutate gives this button its own drawable state, so the tint does not spread to other
        // users of the same drawable.
        clearDrawable.mutate()
        clearDrawable.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options!!.toolbarIconTintColor, BlendModeCompat.SRC_IN)
        val searchDrawable = searchBtn.drawable
        searchDrawable.mutate()
        searchDrawable.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options!!.toolbarIconTintColor, BlendModeCompat.SRC_IN)

        searchText.setTextColor(options!!.toolbarIconTintColor)
        searchText.setHintTextColor(options!!.toolbarIconTintColor)

        searchView.setOnQueryTextListener(this)
        searchItem!!.setOnActionExpandListener(this)

        // Centres every toolbar child vertically, which keeps icons and the search field aligned
        // within the fixed actionBarHeight.
        val mActionBarToolbar =
            findViewById<View>(es.rba.patrones.R.id.action_bar) as Toolbar?
        if (mActionBarToolbar != null) {
            for (i in 0 until mActionBarToolbar.childCount) {
                val toolbarChild = mActionBarToolbar.getChildAt(i)
                val childParams = toolbarChild.layoutParams
                if (childParams is Toolbar.LayoutParams) {
                    childParams.gravity = Gravity.CENTER_VERTICAL
                }
            }
        }

        // Share, search and overview appear only in the reading view and only when their option
        // flag allows them.
        if (!options!!.isToolbarShareButtonVisible
            || currentFragmentId != CURRENT_VIEW_FRAGMENT
        ) shareItem.setVisible(false)

        if (!options!!.isToolbarSearchButtonVisible
            || currentFragmentId != CURRENT_VIEW_FRAGMENT
        ) {
            searchItem?.setVisible(false)
        }

        if (!options!!.isToolbarOverviewButtonVisible
            || currentFragmentId != CURRENT_VIEW_FRAGMENT
        ) {
            pageItem.setVisible(false)
        }

        // The table of contents also needs a loaded document whose root bookmark has children; if
        // reading bookmarks throws, the item stays hidden.
        try {
            if (!options!!.isToolbarTableOfContentVisibe
                || currentFragmentId != CURRENT_VIEW_FRAGMENT
                || options!!.doc == null
                || options!!.doc!!.getRootBookmark().hasChild() == false
            ) {
                tocItem.setVisible(false)
            }
        } catch (e: PDFException) {
            tocItem.setVisible(false)
        }

        // Cancel, the way back from the page overview, shows only while the overview is current.
        if (currentFragmentId != CURRENT_PAGE_FRAGMENT) press_noPdfViewItem.setVisible(false)
        return true
    }

    /**
     * Tints the icon in place with the toolbar icon colour; items with no icon are left alone.
     */
    private fun changeColorMenuItem(menuItem: MenuItem) {
        menuItem.icon?.let {
            it.mutate()
            it.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options!!.toolbarIconTintColor, BlendModeCompat.SRC_IN)
        }
    }

    /**
     * Adds 1 to the zero-based page index; requires options.handler, collectionId and
     * contentItemId to be non-null, so both ID extras must be in the intent.
     */
    private fun sendAnalyticEvent(currentPage: Int) {
        options!!.handler!!.onAnalyticEvent(
            this, collectionId!!, contentItemId!!, currentPage + 1, firebaseAnalytics
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment = currentFragment
        val itemId = item.itemId
        // Share passes the file path only for unencrypted documents and null otherwise;
        // isEncrypted must be non-null or the !! throws.
        if (itemId == R.id.action_share) {
            if (options!!.handler != null) {
                options!!.handler!!.onShareButtonClicked(
                    this, if (!options!!.isEncrypted!!) options!!.path else null
                )
            }
        } else if (itemId == R.id.action_toc) {
            val tocFragment = fragment as? TWXViewFragment
            tocFragment?.setVisibilityToc(!tocFragment.isTocVisible)
        } else if (itemId == R.id.action_overview) {
            switchToFragment(CURRENT_PAGE_FRAGMENT)
        } else if (itemId == R.id.action_cancel) {
            switchToFragment(CURRENT_VIEW_FRAGMENT)
        } else if (itemId == android.R.id.home) {
            onBackDispatched()
        }
        // Every item, handled here or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved page comes from options.page, which goToPage and onPageChanged keep current.
        outState.putInt(SAVED_INSTANCE_DOCUMENT_PAGE, options!!.page)
        outState.putInt(SAVED_INSTANCE_CURRENT_VIEW, currentFragmentId)
    }

    private fun goToPage(page: Int) {
        // options.page is updated even when the overview is showing, and options is what
        // switchToFragment hands to each new fragment it creates.
        options!!.page = page
        val fragment = currentFragment
        if (fragment is TWXViewFragment) {
            fragment.goToPage(page)
        }
    }

    @SuppressLint("CommitPrefEdits")
    override fun onSearchItemClicked(searchItem: TWXPdfSearchItem?) {
        goToPage(searchItem!!.pageNumber)
    }

    private fun loadDocument(savedInstanceState: Bundle?) {
        // Only a document that is present and initialised is shown; otherwise the activity returns
        // PDF_FAILED_TO_LOAD and finishes.
        if (options!!.doc != null && options!!.isDocInited) {
            if (savedInstanceState != null) {
                // After recreation the saved page and fragment are restored in place of the stored
                // read position.
                val currentView = savedInstanceState.getInt(SAVED_INSTANCE_CURRENT_VIEW)
                val page = savedInstanceState.getInt(SAVED_INSTANCE_DOCUMENT_PAGE)
                options!!.page = page
                switchToFragment(currentView)
            } else {
                if (isSavePdfReadPosition) {
                    // A stored page of -1 means none was saved for this path, so the page from
                    // options is kept.
                    if (TWXPdfPagesHandler.getPageNumber(
                            options!!.path.toString(), this@TWXPdfViewActivity
                        ) != -1
                    ) {
                        options!!.page = TWXPdfPagesHandler.getPageNumber(
                            options!!.path.toString(), this@TWXPdfViewActivity
                        )
                    }
                }
                switchToFragment(CURRENT_VIEW_FRAGMENT)
            }

            if (supportActionBar != null) {
                title = SpannableString(options!!.title)
                // An empty title gets no spans but is still put on the action bar.
                if (!TextUtils.isEmpty(title)) {
                    title!!.setSpan(
                        ForegroundColorSpan(options!!.toolbarTextColor),
                        0,
                        title!!.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    if (options!!.titleTypefacePath != null) {
                        // Applies a font loaded from titleTypefacePath to both drawing and
                        // measuring, so text width matches what is drawn.
                        val span: TypefaceSpan = object : TypefaceSpan("") {
                            private var titleTypeface: Typeface? = null
                            private fun applyCustomTypeFace(paint: Paint) {
                                try {
                                    // The font file is read once per span and cached; if loading
                                    // throws, the error is logged and the paint keeps its previous
                                    // typeface.
                                    if (titleTypeface == null) titleTypeface = Typeface.createFromFile(
                                        options!!.titleTypefacePath
                                    )
                                    val oldStyle: Int = if (paint.typeface != null) paint.typeface.style else 0
                                    // Finds the styles the paint asks for that the loaded font
                                    // lacks and fakes them. A bold paint (1) with a regular font
                                    // (0) gives 1 AND NOT 0 = 1, so fake bold is turned on; a bold
                                    // font gives 1 AND NOT 1 = 0, so nothing is faked.
                                    val bold = oldStyle and titleTypeface!!.style.inv()
                                    if (bold and Typeface.BOLD != 0) paint.isFakeBoldText = true
                                    if (bold and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
                                    paint.typeface = titleTypeface
                                } catch (e: RuntimeException) {
                                    Log.e(this.javaClass.name, e.toString())
                                }
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                applyCustomTypeFace(ds)
                            }

                            override fun updateMeasureState(paint: TextPaint) {
                                applyCustomTypeFace(paint)
                            }
                        }
                        title!!.setSpan(
                            span,
                            0,
                            title!!.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    title!!.setSpan(
                        RelativeSizeSpan(options!!.titleSize),
                        0,
                        title!!.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                // switchToFragment ran above before the title was built, so this call is what puts
                // the styled title on the action bar for the first view.
                supportActionBar!!.setTitle(title)
            }
        } else {
            setResult(PDF_FAILED_TO_LOAD)
            finish()
            // The toast is shown after finish is called; finish only schedules the close, so the
            // activity is still there to show it.
            Toast.makeText(this@TWXPdfViewActivity, R.string.pdf_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPDFError(e: PDFException) {
        options!!.handler?.onPDFException(e, this)
    }

    override fun onPageChanged(currentPage: Int) {
        // Negative page indices are ignored entirely, with no handler call, page update or
        // analytics event.
        if (currentPage < 0) return
        if (options!!.handler != null && options!!.doc != null)
            // The handler gets the previous page from options.page and the new one, so this must
            // run before options.page is overwritten below.
            options!!.handler!!.onPageChanged(options!!.page, currentPage)

        options!!.page = currentPage
        sendAnalyticEvent(currentPage)
    }

    override fun onPagePressed(currentPage: Int) {
        options!!.handler?.onPagePressed()
        // The overview is still current here, so goToPage only records the page in options; the
        // reading fragment created next receives it through options.
        goToPage(currentPage)
        switchToFragment(CURRENT_VIEW_FRAGMENT)
    }

    override fun onDocumentClicked() {
        changeToolbarVisibility()
    }

    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
        val fragment = currentFragment
        if (fragment is TWXViewFragment) {
            // Expanding search hides the table of contents; returning true lets the expansion
            // happen.
            fragment.setVisibilityToc(false)
        }
        return true
    }

    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
        val fragment = currentFragment
        if (fragment is TWXViewFragment) {
            // Collapsing the search action closes the fragment's search without the flag that
            // onQueryTextSubmit passes; returning true lets the collapse happen.
            fragment.closeSearch(false)
        }
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        val fragment = currentFragment
        if (fragment is TWXViewFragment) {
            fragment.closeSearch(true)
        }
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        val fragment = currentFragment
        // Longer queries clear shown results with null and queue a delayed check; one or two
        // characters cancel any pending check and close search in the reading view.
        if (newText.length > 2) {
            if (fragment is TWXViewFragment) {
                fragment.onSearchUpdated(null)
            }
            lastTextEdit = System.currentTimeMillis()
            handler.postDelayed(inputFinishChecker, delay)
        } else {
            if (fragment is TWXViewFragment) {
                fragment.setVisibilityToc(false)
                handler.removeCallbacks(inputFinishChecker)
                fragment.closeSearch(false)
            }
        }
        searchtext = newText
        options!!.handler?.onSearchTextUpdate()
        // Returning false leaves the SearchView's default handling of the text change in place.
        return false
    }

    override fun onTocItemListenerClicked(bookmark: Bookmark?) {
        try {
            if (bookmark != null && bookmark.getDestination() != null) {
                options!!.handler!!.onBookmarkPressed()
                val fragment = currentFragment
                if (fragment is TWXViewFragment) {
                    fragment.setVisibilityToc(false)
                }
                // The destination page index is resolved against the document of the bookmark's
                // action; any PDFException from these lookups is only printed.
                goToPage(bookmark.getDestination().getPageIndex(bookmark.getAction().getDocument()))
            }
        } catch (e: PDFException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Cancels a pending search check so it does not run after the activity is destroyed.
        handler.removeCallbacks(inputFinishChecker)
        super.onDestroy()
    }

    override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?): Intent? {
        // On API 33 and above every receiver registration goes through the overload that takes
        // flags, passing the value 4.
        return if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, 4)
        } else super.registerReceiver(receiver, filter)
    }

    fun pauseSpeechConfig() {
        // Can be called from any thread; the stop and icon update are posted to the UI thread,
        // where view changes must happen.
        runOnUiThread { runPauseSpeechConfig(this) }
    }

    fun goToCollection(collectionId: String?) {
        // Null or empty ids are ignored; otherwise the id is returned with RESULT_OK to the caller
        // and the activity closes.
        if (collectionId != null && collectionId.isNotEmpty()) {
            val resultIntent = Intent()
            resultIntent.putExtra("com.allalin.twixlreader.COLLECTION_ID", collectionId)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }
}

/*
 * A fragment that shows a loading screen for an offline collection download: a shimmer, a cover
 * image and a percent progress bar. Setup data comes from a Bundle, either the fragment arguments
 * read in onCreateView or one passed later to setData or setTotalToDownload. Per-item events then
 * arrive through onArticleDownloadedUpdateProgress, which updates the per-zip percentages and the
 * set of finished images and recomputes one overall percent. That percent is capped at 99 until
 * setCompleteProgressBar sets it to 100. A repeating timer watches whether the percent moves and,
 * after a long stall, asks the host activity to retry the download.
 */
package com.allalin.articlelibrary.ui.activities.loading.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.allalin.articlelibrary.data.download.TWXDownloadOfflineJob
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import com.squareup.picasso.Picasso

class TWXDownloadProgressFragment : Fragment() {
    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding
    private var timer: Timer? = null
    private var downloadErrorCount = 0
    private var fragmentView: View? = null

    /**
     * Percent shown on the bar, from 0 to 100. It is only raised, by calculateOfflineProgress and
     * setCompleteProgressBar. The timer's stall check reads it.
     */
    var valueProgressBar = 0
        private set

    /**
     * Bar value seen at the previous timer tick; checkIfProgresHasChanged compares against it to
     * detect a stall.
     */
    private var retryProgressValue = 0
    /**
     * Number of consecutive ticks on which the bar value did not move; any change resets it to 0.
     */
    private var retryCount = 0
    private val maxRetryCount = 60
    /**
     * Runs the delayed reveal of the bar and text. setNoSpaceLeftError cancels it so an error
     * message is not covered again.
     */
    private val handlerOnCreate: Handler = Handler(Looper.getMainLooper())
    /**
     * Carries timer ticks to the main thread; onDestroyView clears it so no queued check runs
     * after the view is gone.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var areAllImagesDownloaded = false
    private var areAllZipsDownloaded = false
    private var timerTask: TimerTask? = null


    /**
     * Maps a zip id to its download percent (0..100). Progress events only update ids that are
     * already present, so this map must be seeded first by setDefaultOfflineFileSizeProgress or
     * from a bundle.
     */
    var offlineProgressZipFiles: MutableMap<String, Int>? = HashMap()
        private set
    /**
     * Maps an article tag to the status of an article that finished or was canceled. Its size is
     * compared with the number of zips.
     */
    private var offlineProgressArticles: MutableMap<String, String>? = HashMap()
    /**
     * Maps an image tag to its completion status. Only the size of this map is used as the count
     * of finished images.
     */
    private var offlineProgressImages: MutableMap<String, String>? = HashMap()

    private var sizeToDownloadTotal: Long = 0

    private var sizeDownloaded: Long = 0

    private var style: TWXCollectionStyle? = null
    private var progressSizeFiles: Long = 0

    private fun makeMessageAndButtoDissapearAndReappear() {
        val newHandler = Handler(Looper.getMainLooper())
        layoutLoadingCollectionBinding.progressBar.visibility = View.GONE

        val newTimer = Timer()
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                newHandler.post {
                    newTimer.cancel()
                    newTimer.purge()
                }
            }
        }
        newTimer.schedule(task, 500, 500)
    }

    /**
     * Called from onCreateView and stopped by onDestroyView or autoDestroyFragment. Each call
     * creates a new Timer, whose TimerTask runs on a background thread, so the check is posted to
     * the main-thread handler.
     */
    private fun startTimer() {
        timer = Timer()
        // Every 10 seconds, check on the main thread whether the download progress has moved
        timerTask = object : TimerTask() {
            override fun run() {
                handler.post { checkIfProgresHasChanged() }
            }
        }
        // The first check runs after 10 s, then every 10 s.
        timer!!.schedule(timerTask, 10000, 10000)
    }

    /**
     * cancel stops future runs and purge drops the cancelled task. The field keeps the dead Timer,
     * and startTimer replaces it.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer?.purge()
    }

    override fun onDestroyView() {
        stopTimer()
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Does nothing when detached. The cast throws ClassCastException if the host is not a
     * TWXBaseCollectionActivity.
     */
    private fun retryDownload() {
        if (activity != null) (activity as TWXBaseCollectionActivity).retryDownloadingOfflineCollection()
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is detached, and commit
     * throws it after the state is saved. In both cases the removal is skipped silently, but the
     * timer is already stopped.
     */
    private fun autoDestroyFragment() {
        stopTimer()

        try {
            val fm = requireActivity().supportFragmentManager
            val transaction = fm.beginTransaction()
            transaction.remove(this)
            transaction.commit()
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Stall detection on each 10 s tick. With maxRetryCount 60, ticks 1 to 61 without change raise
     * retryCount to 61. Tick 62, about 620 s without movement, resets the count and calls
     * retryDownload. Any change in valueProgressBar starts the count over.
     */
    private fun checkIfProgresHasChanged() {
        if (retryProgressValue == valueProgressBar) {
            if (retryCount <= maxRetryCount) {
                retryCount++
            } else {
                retryCount = 0
                retryDownload()
            }
        } else {
            retryCount = 0
        }
        retryProgressValue = valueProgressBar
    }


    /**
     * The binding and fragmentView must be set before getBundleData and setColors, because both
     * touch views. Everything but the shimmer is hidden here, even if getBundleData just made the
     * bar visible, and it is revealed 4 s later.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, container, false)
        fragmentView = layoutLoadingCollectionBinding.root

        val arguments = arguments
        if (arguments != null) {
            getBundleData(arguments)
        } else {
            // Without arguments there are no sizes to compute a percent from, so the bar spins
            // instead.
            layoutLoadingCollectionBinding.progressBar.isIndeterminate = true
        }

        // Runs even if getBundleData already applied a style. With no style it falls back to black
        // on white.
        setColors()

        layoutLoadingCollectionBinding.progressBar.max = 100
        startTimer()

        // Keeps the display awake during the download. setCompleteProgressBar and the
        // no-free-space error path clear the flag.
        requireActivity().window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
        layoutLoadingCollectionBinding.textViewError.visibility = View.GONE
        layoutLoadingCollectionBinding.textView.visibility = View.GONE

        
        handlerOnCreate.postDelayed({
            layoutLoadingCollectionBinding.shimmerView.stopShimmer()
            layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
            layoutLoadingCollectionBinding.textView.visibility = View.VISIBLE


        }, 4000)
        return fragmentView
    }

    /**
     * Takes either the fragment arguments or a bundle from setData, whatever its parameter name.
     * Zero longs and missing entries leave the current values as they are. The bundle is cleared
     * at the end, so a second read of the same arguments finds nothing.
     */
    private fun getBundleData(savedInstanceState: Bundle) {

        var itemContent: TWXContentItem? = null
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
            itemContent = savedInstanceState.getParcelable(FIRST_CONTENT_ITEM, TWXContentItem::class.java)
        } else {
            itemContent = savedInstanceState.getParcelable<TWXContentItem>(FIRST_CONTENT_ITEM)
        }
        // The image view is not yet laid out here, so its size is 0. This call only decides
        // whether a cover URL exists; the real URL is built in post() once the size is known.
        val coverImage = itemContent?.let { it.getCoverImageUrl(false, layoutLoadingCollectionBinding.imageView.width, layoutLoadingCollectionBinding.imageView.height) }

            if (coverImage != null) {

                layoutLoadingCollectionBinding.imageView.visibility = View.VISIBLE
                layoutLoadingCollectionBinding.imageView.post {
                    // If layout still gives a zero size, no image is loaded and the view stays
                    // visible but empty.
                    if (layoutLoadingCollectionBinding.imageView.width > 0 && layoutLoadingCollectionBinding.imageView.height > 0) {
                        val imageRequest = Picasso.get().load(itemContent!!.getCoverImageUrl(false, layoutLoadingCollectionBinding.imageView.width, layoutLoadingCollectionBinding.imageView.height))
                        imageRequest.into(layoutLoadingCollectionBinding.imageView, null)
                    }
                }
            }


        // Zero is treated as absent, so a bundle without this key does not reset a value set
        // earlier.
        if (savedInstanceState.getLong(TWXDownloadOfflineJob.OFFLINE_SIZE_DOWNLOADED, 0) != 0L) {
            sizeDownloaded = savedInstanceState.getLong(TWXDownloadOfflineJob.OFFLINE_SIZE_DOWNLOADED)
        }

        // Style is replaced and the colors reapplied only when the bundle carries one; otherwise
        // the earlier style stays.
        if (if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {

            savedInstanceState.getParcelable(STYLE, TWXCollectionStyle::class.java)

        } else {

            savedInstanceState.getParcelable<TWXCollectionStyle>(STYLE)

        }
        != null) {

            style = if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {

                savedInstanceState.getParcelable(STYLE, TWXCollectionStyle::class.java)

            } else {

                savedInstanceState.getParcelable<TWXCollectionStyle>(STYLE)

            }

            setColors()
        }

        // On API 33+ the typed getSerializable is used, on older versions the untyped one. as?
        // checks only that the value is a map; its key and value types are not verified.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
            if (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_IMAGES, HashMap::class.java) != null) {
                offlineProgressImages = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_IMAGES, HashMap::class.java)) as? MutableMap<String, String>
            }
        } else {
            if (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_IMAGES) != null) {
                offlineProgressImages = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_IMAGES)) as? MutableMap<String, String>
            }
        }

        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
            if (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_ZIP_FILES, HashMap::class.java) != null) {
                offlineProgressZipFiles = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_ZIP_FILES, HashMap::class.java)) as? MutableMap<String, Int>
            }
        } else {
            if (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_ZIP_FILES) != null) {
                offlineProgressZipFiles = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_ZIP_FILES)) as? MutableMap<String, Int>
            }
        }

        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
            if (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_ARTICLES, HashMap::class.java) != null) {
                offlineProgressArticles = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_ARTICLES, HashMap::class.java)) as? MutableMap<String, String>
            }
        } else {
            if (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_ARTICLES) != null) {
                offlineProgressArticles = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_PROGRESS_ARTICLES)) as? MutableMap<String, String>
            }
        }

        if (savedInstanceState.getLong(TWXDownloadOfflineJob.OFFLINE_TOTAL_SIZE_TO_DOWNLOAD, 0) != 0L) {
            sizeToDownloadTotal = savedInstanceState.getLong(TWXDownloadOfflineJob.OFFLINE_TOTAL_SIZE_TO_DOWNLOAD)
        }

        // Both size maps are needed, because the percent counts zips and images together. The bar
        // is recomputed right away from the restored progress maps.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
            if (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_ZIP_FILES_SIZE, HashMap::class.java) != null && 
                    savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_IMAGES_SIZE, HashMap::class.java) != null) {
                val offlineProgressZIP = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_ZIP_FILES_SIZE, HashMap::class.java)) as? Map<String, Long>
                val offlineProgressImages = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_IMAGES_SIZE, HashMap::class.java)) as? Map<String, Int>
                if (offlineProgressZIP != null && offlineProgressImages != null) {
                    calculateOfflineProgress(offlineProgressZIP, offlineProgressImages)
                }
            }
        } else {
            if (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_ZIP_FILES_SIZE) != null && 
                    savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_IMAGES_SIZE) != null) {
                val offlineProgressZIP = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_ZIP_FILES_SIZE)) as? Map<String, Long>
                val offlineProgressImages = (savedInstanceState.getSerializable(TWXDownloadOfflineJob.OFFLINE_IMAGES_SIZE)) as? Map<String, Int>
                if (offlineProgressZIP != null && offlineProgressImages != null) {
                    calculateOfflineProgress(offlineProgressZIP, offlineProgressImages)
                }
            }
        }

        layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
        layoutLoadingCollectionBinding.progressBar.isIndeterminate = false

    savedInstanceState.clear()
    }

    /**
     * The only path that shows 100, since calculateOfflineProgress caps at 99. The try covers
     * requireActivity throwing when detached; the bar is still set.
     */
    fun setCompleteProgressBar() {
        try {
            requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
        }
        valueProgressBar = 100
        layoutLoadingCollectionBinding.progressBar.progress = valueProgressBar
        layoutLoadingCollectionBinding.textView.text = "$valueProgressBar %"
    }

    /**
     * Lets the host push new data after creation. A null bundle switches the bar to indeterminate.
     */
    fun setData(bundle: Bundle?) {
        if (bundle != null) {
            getBundleData(bundle)
            setColors()
        } else {
            layoutLoadingCollectionBinding.progressBar.isIndeterminate = true
        }
    }
    /**
     * Seeds every zip id with 0 so that later progress events, which skip unknown ids, are
     * counted. Existing ids are reset to 0 and other ids are kept.
     */
    fun setDefaultOfflineFileSizeProgress(offlineZipFiles: Map<String, Long>) {
        for ((key) in offlineZipFiles) {
            offlineProgressZipFiles!![key] = 0
        }
        layoutLoadingCollectionBinding.progressBar.isIndeterminate = false
        layoutLoadingCollectionBinding.progressBar.progress = 0
    }

    companion object {
        const val STYLE: String = "style"
        const val FIRST_CONTENT_ITEM: String = "fisrtContentItem"
        const val TITLE: String = "title"
    }

    /**
     * Needs fragmentView, so it may only run after onCreateView. The style's textColor drives the
     * indicator, text and track, and the track color passes 0.1 to TWXColorKit.parseColor.
     */
    private fun setColors() {
        if (style != null) {
            val progressBar = layoutLoadingCollectionBinding.progressBar
            progressBar.setIndicatorColor(TWXColorKit.parseColor(style!!.textColor))
            progressBar.backgroundTintList = ColorStateList.valueOf(TWXColorKit.parseColor(style!!.backgroundColor))
            progressBar.progressTintList = ColorStateList.valueOf(TWXColorKit.parseColor(style!!.textColor))
            progressBar.setTrackColor(TWXColorKit.parseColor(style!!.textColor!!, 0.1))
            layoutLoadingCollectionBinding.textView.setTextColor(TWXColorKit.parseColor(style!!.textColor))
            layoutLoadingCollectionBinding.textViewError.setTextColor(TWXColorKit.parseColor(style!!.textColor))
            fragmentView!!.setBackgroundColor(TWXColorKit.parseColor(style!!.backgroundColor))
        } else {
            val progressBar = layoutLoadingCollectionBinding.progressBar
            progressBar.setIndicatorColor(Color.BLACK)
            progressBar.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            progressBar.progressTintList = TWXColorKit.setButtonColorTint(
                Color.BLACK, Color.BLACK, Color.BLACK
            )
            progressBar.setTrackColor(TWXColorKit.parseColor(Color.BLACK, 0.1))
            layoutLoadingCollectionBinding.textView.setTextColor(Color.BLACK)
            layoutLoadingCollectionBinding.textViewError.setTextColor(Color.BLACK)
            fragmentView!!.setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * The pending reveal is removed first; otherwise, within the first 4 s, it would show the bar
     * and text again over the error.
     */
    fun setNoSpaceLeftError(message: String) {
        handlerOnCreate.removeCallbacksAndMessages(null)
        layoutLoadingCollectionBinding.shimmerView.stopShimmer()
        layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
        layoutLoadingCollectionBinding.textView.visibility = View.GONE
        layoutLoadingCollectionBinding.textViewError.visibility = View.VISIBLE
        layoutLoadingCollectionBinding.textViewError.text = message
    }

    fun increseDownloadError() {
        downloadErrorCount++
    }

    /**
     * Ignored when detached, because requireContext would throw. Each status updates the per-item
     * maps and sizeDownloaded and then recomputes the overall percent. Statuses not listed here do
     * nothing.
     */
    fun onArticleDownloadedUpdateProgress(
        status: Int, itemId: String, itemTag: String, progress: Int,
        offlineFileSizes: Map<String, Long>,
        offlineImageSize: Map<String, Int>
    ) {
        if (context == null) {
            return
        }
        val maxFreeSpaceToDownload = TWXReaderSettings.maxFreeSpace(
            requireContext()
        )
        when (status) {
            TWXArticleUpdate.STAGE_ARTICLE_PROGRESS -> {
                // Only known ids with a higher percent are applied. The old contribution is
                // removed and the new one added, so sizeDownloaded counts each zip once. For a
                // 5000 zip going from 20 to 60: minus (5000/100)*20 = 1000, plus 3000, a net gain
                // of 2000.
                if (offlineProgressZipFiles != null && offlineProgressZipFiles!!.size > 0 && 
                        offlineProgressZipFiles!![itemId] != null && progress > offlineProgressZipFiles!![itemId]!!) {

//                  fill size downloaded and set nre map for table of contest progress
                    calculateSizeDownloaded(false, itemId, offlineFileSizes)
                    offlineProgressZipFiles!!.replace(itemId, progress)


                    calculateSizeDownloaded(true, itemId, offlineFileSizes)

                    calculateOfflineProgress(offlineFileSizes, offlineImageSize)
                }
            }
            TWXArticleUpdate.STAGE_ARTICLE_ERROR -> {
                // Other article errors are ignored here. Only when the settings report no free
                // space does the screen flag clear and the fragment and activity close.
                if (maxFreeSpaceToDownload <= 0) {
                    requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    autoDestroyFragment()
                    requireActivity().finish()
                }
            }
            TWXArticleUpdate.STAGE_ARTICLE_COMPLETED, TWXArticleUpdate.STAGE_ARTICLE_CANCELED -> {
                // Canceled counts as finished, like completed. Storing 100 makes
                // calculateSizeDownloaded add the full size instead of the truncated
                // size/100*percent.
                calculateSizeDownloaded(false, itemId, offlineFileSizes)
                offlineProgressZipFiles!!.replace(itemId, 100)

                offlineProgressArticles!![itemTag] = status.toString()
                calculateSizeDownloaded(true, itemId, offlineFileSizes)

                // Tags are map keys, so a repeated tag does not raise the count.
                if (offlineProgressArticles!!.size == offlineFileSizes.size) {
                    areAllZipsDownloaded = true
                }
                calculateOfflineProgress(offlineFileSizes, offlineImageSize)
            }
            TWXArticleUpdate.STAGE_IMAGE_COMPLETED -> {
                offlineProgressImages!![itemTag] = status.toString()
                if (offlineProgressImages!!.size == offlineImageSize.size) {
                    areAllImagesDownloaded = true
                }
                calculateOfflineProgress(offlineFileSizes, offlineImageSize)
            }
        }
    }

    fun setTotalToDownload(bundle: Bundle?) {
        if (bundle != null) {
            if (bundle.getLong(TWXDownloadOfflineJob.OFFLINE_TOTAL_SIZE_TO_DOWNLOAD, 0) != 0L) {
                sizeToDownloadTotal = bundle.getLong(TWXDownloadOfflineJob.OFFLINE_TOTAL_SIZE_TO_DOWNLOAD)
            }
            if (bundle.getLong(TWXDownloadOfflineJob.OFFLINE_SIZE_DOWNLOADED, 0) != 0L) {
                sizeDownloaded = bundle.getLong(TWXDownloadOfflineJob.OFFLINE_SIZE_DOWNLOADED)
            }
        }
    }

    /**
     * Does nothing unless the id has both a size and a percent. Uses integer division: a size of
     * 150 at 60 % contributes (150/100)*60 = 60, and a size under 100 contributes 0 until the item
     * reaches 100.
     */
    private fun calculateSizeDownloaded(
        addCurrent: Boolean,
        changedItemName: String?,
        offlineProgressZIP: Map<String, Long>?
    ) {
        if (changedItemName != null && sizeDownloaded >= 0 && offlineProgressZIP != null && offlineProgressZIP[changedItemName] != null && offlineProgressZipFiles != null && offlineProgressZipFiles!![changedItemName] != null) {

            if (!addCurrent) {
                val sizeContribution = (offlineProgressZIP[changedItemName]!! / 100)  * offlineProgressZipFiles!![changedItemName]!!
                sizeDownloaded -= sizeContribution
            } else {
                var sizeContribution = 0L
                sizeContribution = if (offlineProgressZipFiles!![changedItemName] != null &&
                    offlineProgressZipFiles!![changedItemName] == 100
                ) {
                    offlineProgressZIP[changedItemName]!!
                } else {
                    (offlineProgressZIP[changedItemName]!! / 100) * offlineProgressZipFiles!![changedItemName]!!
                }
                sizeDownloaded += sizeContribution
            }
        }
    }


    
    /**
     * Each zip counts by its fraction done and each finished image counts 1, divided by all items.
     * Example: zips at 50 and 100, with 1 of 2 images finished, gives (0.5+1.0+1)/4*100 = 62.5,
     * shown as 62. With no items nothing changes.
     */
    private fun calculateOfflineProgress(
        offlineZIP: Map<String, *>,
        offlineIMG: Map<*, *>
    ) {
        var progressImg: Int
        var allItems = offlineZIP.size + offlineIMG.size


        if (allItems != 0) {
            var progressZip = 0.0
            for ((key) in offlineZIP) {
                // An id missing from the progress map counts as 0, and values over 100 are capped.
                val progres = offlineProgressZipFiles?.get(key) ?: 0
                progressZip += progres.coerceAtMost(100) / 100.0
            }
            // Only the count of finished images matters, capped at the expected total so extra
            // tags cannot push the ratio over 1.
            progressImg = if (offlineProgressImages != null) offlineProgressImages!!.size else 0
            progressImg =
                if (progressImg > offlineIMG.size) offlineIMG.size else progressImg

            allItems = offlineZIP.size + offlineIMG.size

            var allPercentProgress =
                ((progressZip + progressImg) / allItems.toDouble() * 100).toInt()

            // 100 is reserved for setCompleteProgressBar.
            allPercentProgress = (allPercentProgress).coerceAtMost(99)

            // The bar never moves backwards, for example when a restored bundle yields a lower
            // value.
            if (valueProgressBar > allPercentProgress) {
                //do not updaate progressbar
                return
            }

            valueProgressBar = allPercentProgress
            layoutLoadingCollectionBinding.progressBar.progress = valueProgressBar
            layoutLoadingCollectionBinding.textView.text = "$valueProgressBar %"
        }
    }
}

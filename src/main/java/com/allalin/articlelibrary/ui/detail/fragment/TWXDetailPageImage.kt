/*
 * Shows one content item as a full-screen image inside a detail page. When content is ready, the
 * loading view is removed and an ImageView filling mainLayout is created. The item's local file
 * path is then resolved on the IO dispatcher, and the file is handed to Picasso on the main
 * thread, scaled to fit inside the view. A failed load is reported through onContentItemError.
 * Taps on the image toggle the navigation tools, and loading or building the page hides them while
 * it is visible in the pager.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class TWXDetailPageImage : TWXDetailPage(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(
            position: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            collectionStyle: TWXCollectionStyle?,
            contentId: String?,
            page_number: Int,
            preloadContentIds: List<String>?
        ): TWXDetailPageImage {
            return withArguments(TWXDetailPageImage(), position, project, collection, collectionStyle, contentId, page_number, preloadContentIds)
        }
    }

    var imageView: ImageView? = null

    override fun onLoad() {
        super.onLoad()
        changeToCorrectNavigation()
    }

    override fun onCreateLoadView() {
        // Clearing the reference makes the next onCreateContentCompleteView build a new image view
        // instead of skipping that work.
        imageView = null
        super.onCreateLoadView()
    }

    override fun onCreateContentCompleteView() {
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }
        // An existing image view means the image is already set up, so a repeated completion call
        // only removes the loading layout.
        if (imageView == null) {
            super.onCreateContentCompleteView()
            changeToCorrectNavigation()
            imageView = ImageView(activityContext)
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Any views left in mainLayout are removed, so the image view is its only child.
            mainLayout!!.removeAllViews()
            mainLayout!!.addView(imageView, lp)
            imageView!!.setOnClickListener(this)
            if (activityContext != null) {
                // Resolve the local file path off the main thread, then load the image on the main thread
                CoroutineScope(Dispatchers.IO).launch {
                    val path = contentItem!!.localPath(activityContext!!)
                    withContext(Dispatchers.Main) {
                        val file = File(path)
                        val picasso = Picasso.get()
                        val uri = Uri.fromFile(file)
                        val request = picasso.load(uri)
                        // fit() resizes to the view's measured size, and centerInside keeps the
                        // whole image visible with its aspect ratio.
                        request.fit()
                        request.centerInside()
                        request.into(imageView, object : Callback {
                            override fun onSuccess() {}
                            override fun onError(e: java.lang.Exception) {
                                // getString throws IllegalStateException when the fragment is no
                                // longer attached, for example if Picasso reports an error after
                                // the page is gone; that case is only logged.
                                try {
                                    onContentItemError(getString(R.string.error_no_content_available))
                                } catch (e2: IllegalStateException) {
                                    TWXLogger.error(e2)
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        onDetailPageToggleNavigationTools()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    private fun changeToCorrectNavigation() {
        val viewPager = detailViewPager
        // Only a page shown in the pager hides the tools, so pages created off-screen leave them
        // unchanged.
        if (viewPager != null && viewPager.isFragmentVisible(this)) {
            onDetailPageHideNavigationTools()
        }
    }


}

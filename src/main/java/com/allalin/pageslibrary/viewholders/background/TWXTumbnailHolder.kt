/*
 * Shows a horizontal strip of a locally stored image file as a low-resolution thumbnail. Each bind
 * cancels the previous job and launches a new one on the IO dispatcher. That job asks the listener
 * for the file and maps the thumb's scaled offset and size onto the file's pixels using the ratio
 * to the parent's scaled height. It then decodes only that region and sets the bitmap on the main
 * thread. An IOException is reported to the adapter's listener on the main thread.
 */
package com.allalin.pageslibrary.viewholders.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.os.Build
import android.widget.ImageView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import kotlin.math.ceil

class TWXTumbnailHolder(context: Context)  : TWXBaseArticleViewHolder<ImageView, TWXTumb>(context, ImageView(context)) {

	override fun getId(): String = "thumb"
	/**
	 * RGB_565 uses 2 bytes per pixel, and a sample size of 2 halves each side, so the bitmap holds
	 * a quarter of the region's pixels.
	 */
	private val bitmapOptions = BitmapFactory.Options()
	private var job: Job? = null
	interface Listener {
		fun getTumbUrl(tumb: TWXTumb): File?
	}

	init {
		baseView.scaleType = ImageView.ScaleType.FIT_XY
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565
		bitmapOptions.inSampleSize = 2
		bitmapOptions.inJustDecodeBounds = false
		// The negative elevation puts this view beneath sibling views with higher elevation.
		baseView.elevation = -10f
	}

	override fun onBackgroundIsLoaded() {

	}

	override fun onReset(animate: Boolean, duration: Any?) {

	}

	override fun onBind(tumb: TWXTumb, adapter: TWXArticleRecyclerPageAdapter?, visible: Boolean) {
		super.onBind(tumb, adapter!!, visible)
		// A cancelled job throws when it enters withContext, so a stale load cannot replace the
		// newer bitmap.
		job?.cancel()
		job = CoroutineScope(Dispatchers.IO).launch{
			try {
				val file = adapter.listener.getTumbUrl(tumb)
				// Without a positive scale and an existing file, the view keeps whatever it
				// already shows.
				if (adapter.scale > 0 && file != null && file.exists()) {
					var decoder : BitmapRegionDecoder? = null
					// API 31 and later use the path-only overload; older versions need the
					// overload with the shareable flag.
					decoder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						BitmapRegionDecoder.newInstance(file.absolutePath)
					} else {
						BitmapRegionDecoder.newInstance(file.absolutePath, true)
					}
					try {
					val startY = tumb.getStartY(adapter.scale)
					val height = (tumb.getHeight(adapter.scale))
					val width = (tumb.getWidth(adapter.scale))
					val realMeasuredHeight = decoder!!.height
					// For example, a 2000 px file with a parent scaled height of 1000 gives
					// multiplier 2. startY 100, height 300 and width 500 then give Rect(0, 200,
					// 1000, 800).
					val multiplier = realMeasuredHeight.toDouble()/tumb.parent!!.getHeight(adapter.scale)
					val heightRegion = (height * multiplier)
					val widthRegion = (width * multiplier)
					val x = 0.0 * multiplier
					val y = (startY) * multiplier
					val region : Rect
					if (widthRegion > 0 && heightRegion > 0) {
						region = Rect(x.toInt(), y.toInt(), ceil(x + widthRegion).toInt(), ceil(y + heightRegion).toInt())
						// Because of the sample size, the example region decodes to a 500×300
						// bitmap.
						val bitmap = decoder.decodeRegion(region, bitmapOptions)
						withContext(Dispatchers.Main){
							baseView.setImageBitmap(bitmap)
						}
					}
					} finally { decoder?.recycle() }
				}
			} catch (ex: IOException) {
				withContext(Dispatchers.Main) {
					adapter.listener.onArticlePageException(ex)
				}
			}
		}
	}

	override fun onDestroy() {
		baseView.setImageDrawable(null)
	}

	override fun onEndRescale() {

	}

	override fun onPause() {

	}

	override fun onResume() {

	}

	override fun onStartRescale() {

	}

	/**
	 * The coroutine is not cancelled here, so a running decode can still set a bitmap later.
	 */
	override fun onUnBind() {
		baseView.setImageBitmap(null)
	}
}

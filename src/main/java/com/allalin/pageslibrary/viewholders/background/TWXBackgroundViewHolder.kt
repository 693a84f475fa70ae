/*
 * Shows a page's background image by loading it with Picasso into an ImageView that stretches it
 * to fill the view. onBind records the adapter and image, and starts a load only when the page is
 * visible. onResume and onEndRescale reload the last bound image as if the page were visible. The
 * URL comes from the adapter's listener for the current scale. When the page is not visible,
 * onReset and onPause clear the drawable, and onDestroy always clears it.
 */
package com.allalin.pageslibrary.viewholders.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder

class TWXBackgroundViewHolder(context: Context) : TWXBaseArticleViewHolder<ImageView, TWXBackgroundImage>(context, ImageView(context)) {
	override fun getId(): String = "background"

	interface Listener {
		fun getBackgroundUrl(image: TWXBackgroundImage, scale: Double): String
	}

	private var image: TWXBackgroundImage? = null
	private var adapter: TWXArticleRecyclerPageAdapter? = null
	var callback: Callback? = null

	init {
		baseView.scaleType = ImageView.ScaleType.FIT_XY
	}

	override fun onBackgroundIsLoaded() {

	}

	/**
	 * A null adapter makes the comparison false, so nothing is cleared before the first bind.
	 */
	override fun onReset(animate: Boolean, duration: Any?) {
		if (adapter?.isPageVisible == false) {
			baseView.setImageDrawable(null)
		}
	}

	override fun onBind(image: TWXBackgroundImage, adapter: TWXArticleRecyclerPageAdapter?, visible: Boolean) {
		super.onBind(image, adapter, visible)
		// The adapter must be non-null here and in every later load.
		baseView.elevation = image.getElevation(adapter!!.mediaHolder).toFloat()
		this.adapter = adapter
		// this.image is still the previous model here and during loadImage, because it is
		// reassigned only afterwards.
		if (this.image != image) {
			baseView.setImageDrawable(null)
		}
		loadImage(adapter.isPageVisible, image)
		this.image = image
	}

	override fun onDestroy() {
		baseView.setImageDrawable(null)
	}

	override fun onEndRescale() {
		image?.let {
			loadImage(true, it)
		}
	}

	override fun onPause() {
		if (adapter?.isPageVisible == false) {
			baseView.setImageDrawable(null)
		}
	}

	override fun onResume() {
		image?.let {
			loadImage(true, it)
		}
	}

	override fun onStartRescale() {

	}

	override fun onUnBind() {

	}

	private fun loadImage(visible: Boolean, image: TWXBackgroundImage) {
		// An invisible page or a model size that is not positive gets a transparent drawable and
		// starts no request.
		if (image.width > 0.0 && image.height > 0.0 && visible) {
			val picasso = Picasso.get()
			val request = picasso.load(adapter!!
					.listener
					.getBackgroundUrl(image, adapter!!.scale))
			// The request neither reads from nor writes to Picasso's memory cache.
			request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
			// Opaque images decode at 2 bytes per pixel with high priority; transparent ones need
			// ARGB_8888 at 4 bytes.
			if (!image.isTransparent) {
				request.config(Bitmap.Config.RGB_565)
				request.priority(Picasso.Priority.HIGH)
			} else {
				request.config(Bitmap.Config.ARGB_8888)
				request.priority(Picasso.Priority.NORMAL)
			}
			// When the same image is reloaded, the drawable already shown stays in place as the
			// placeholder.
			if (image == this.image) {
				request.placeholder(baseView.drawable)
			} else {
				request.placeholder(R.drawable.empty_drawable)
			}
			val errorImage = ColorDrawable()
			errorImage.color = Color.TRANSPARENT
			// The scaled size can still round to zero when the model size is positive; in that
			// case the callback gets an error and nothing is loaded.
			if (image.getHeight(adapter!!.scale) > 0 && image.getWidth(adapter!!.scale) > 0) {
				request.error(errorImage)
				request.resize(image.getWidth(adapter!!.scale),
						image.getHeight(adapter!!.scale))
				if (callback != null) {
					request.into(baseView, callback)
				} else {
					request.into(baseView)
				}
			} else {
				callback?.onError(RuntimeException("HEIGHT OR WIDTH IS NULL"))
			}
		} else {
			val errorImage = ColorDrawable()
			errorImage.color = Color.TRANSPARENT
			baseView.setImageDrawable(errorImage)
		}
	}
}

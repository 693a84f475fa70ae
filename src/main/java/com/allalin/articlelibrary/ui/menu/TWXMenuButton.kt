/*
 * An image button built from a drawable, tint colour and content description; init shows the
 * drawable, tints it through TWXDrawableKit and removes the background resource.
 */
package com.allalin.articlelibrary.ui.menu

import android.content.Context
import android.graphics.drawable.Drawable

import com.allalin.articlelibrary.kits.TWXDrawableKit

import androidx.appcompat.widget.AppCompatImageButton

class TWXMenuButton(context: Context?, drawable: Drawable?, tintColor: Int, description: String?) : AppCompatImageButton(context!!, null) {

	init {
		setImageDrawable(drawable)
		contentDescription = description
		TWXDrawableKit.setTintColor(this.drawable, tintColor)
		setBackgroundResource(0)
	}

}

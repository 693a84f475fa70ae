/*
 * Builds a centered vertical stack of a title, a message and a button in code, and lets callers
 * recolour or refill it later. The constructors set the texts, while configureWithCollection and
 * onAttachedToWindow set colours. Whichever colouring comes later wins, and a background set by
 * configureWithCollection stops the dark-parent check from turning the text white.
 * configureWithError replaces all three texts and hides each part that is left empty.
 */
package com.allalin.articlelibrary.ui.error

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXTranslationKit

/**
 * An error (or empty) view: a title, a message and one button that runs the given callback
 * (retry, reload, report a problem). Coloured after the collection style and the project tint.
 */
class TWXErrorWithButtonView(context: Context?, title: String?, message: String?, buttonTitle: String?, callback: TWXCallback?) :
    LinearLayout(context) {

    private val titleView = TextView(context)
    private val messageView = TextView(context)
    private val button = Button(context)

    /**
     * Takes string resource ids and turns each into text through TWXTranslationKit before the main
     * constructor runs.
     */
    constructor(context: Context, title: Int, message: Int, buttonTitle: Int, callback: TWXCallback?) : this(
        context,
        TWXTranslationKit.translate(context, title),
        TWXTranslationKit.translate(context, message),
        TWXTranslationKit.translate(context, buttonTitle),
        callback
    )

    /**
     * Lets the host hide or show the button after construction, even when a button title is set.
     */
    var buttonVisibility: Int
        get() = button.visibility
        set(value) {
            button.visibility = value
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // 24 density-independent pixels on each side; at a density of 2.0 this is 48 pixels.
        val padding = (24 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        titleView.text = title
        titleView.textSize = 20f
        titleView.gravity = Gravity.CENTER
        messageView.text = message
        messageView.textSize = 15f
        messageView.gravity = Gravity.CENTER
        // An empty or null message or button title hides that part; the title stays visible here
        // even when it is empty.
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        button.text = buttonTitle
        button.visibility = if (buttonTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        // With a null callback the button still shows, but a tap does nothing.
        button.setOnClickListener { callback?.callback() }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        addView(titleView, params)
        // Each child gets its own copy of the layout parameters.
        addView(messageView, LayoutParams(params))
        addView(button, LayoutParams(params))
    }

    /**
     * Without a background of its own, on a parent's dark colour (the account-blocking screen's
     * black), the title and message are drawn white so that they can be read.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a parent background that is a ColorDrawable is checked. For black the luminance is
        // 0, which is below 0.5, so the text turns white.
        val parentColor = ((parent as? View)?.background as? ColorDrawable)?.color ?: return
        if (background == null && Color.luminance(parentColor) < 0.5f) setForegroundTextColor(Color.WHITE)
    }

    fun configureWithCollection(project: TWXProject?, style: TWXCollectionStyle?) {
        if (style != null) {
            // Colours that don't parse fall back to a white background and black text.
            setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor, Color.WHITE))
            setForegroundTextColor(TWXColorKit.parseColor(style.textColor, Color.BLACK))
        }
        if (project?.appTintColor != null) {
            button.setTextColor(TWXColorKit.parseColor(project.appTintColor, Color.BLACK))
        }
    }

    fun configureWithError(title: String?, message: String?, buttonTitle: String?) {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        button.text = buttonTitle
        button.visibility = if (buttonTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Only this message is shown (nothing found, nothing downloaded).
     */
    fun configureWithErrorTopMessage(message: String?) {
        configureWithError(message, null, null)
    }

    fun setForegroundTextColor(color: Int) {
        titleView.setTextColor(color)
        messageView.setTextColor(color)
    }
}

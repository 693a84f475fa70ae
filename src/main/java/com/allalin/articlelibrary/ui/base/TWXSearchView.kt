package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

/**
 * The search field above the search results: one line of text whose every change is reported
 * to the listener; the screen sets its colours.
 */
class TWXSearchView(context: Context) : FrameLayout(context) {

    /** Told the new text after each change of the field. */
    interface OnTextChangedListener {
        fun onTextChanged(view: TWXSearchView, newText: CharSequence)
    }

    private val editText = EditText(context)
    private var onTextChangedListener: OnTextChangedListener? = null

    init {
        editText.setSingleLine()
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                onTextChangedListener?.onTextChanged(this@TWXSearchView, s)
            }
        })
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnTextChangedListener(listener: OnTextChangedListener) {
        onTextChangedListener = listener
    }

    fun setForegroundColor(color: Int) {
        editText.setTextColor(color)
    }

    fun setEditText(text: String) {
        editText.setText(text)
        editText.setSelection(text.length)
    }
}

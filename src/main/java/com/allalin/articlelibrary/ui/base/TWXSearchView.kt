package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

/**
 * The search field of the search screen: an edit text that reports every change of its text.
 */
class TWXSearchView(context: Context) : LinearLayout(context) {

    /** Told the new text whenever the search text changes. */
    interface OnTextChangedListener {
        fun onTextChanged(view: TWXSearchView, newText: CharSequence)
    }

    private val editText = EditText(context)
    private var listener: OnTextChangedListener? = null

    init {
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        editText.isSingleLine = true
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                listener?.onTextChanged(this@TWXSearchView, s)
            }
        })
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnTextChangedListener(listener: OnTextChangedListener) {
        this.listener = listener
    }

    fun setForegroundColor(color: Int) {
        editText.setTextColor(color)
        editText.setHintTextColor(color)
    }

    fun setEditText(text: String) {
        editText.setText(text)
        editText.setSelection(text.length)
    }
}

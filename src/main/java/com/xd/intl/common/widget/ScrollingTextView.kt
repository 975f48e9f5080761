package com.xd.intl.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A text that scrolls within its height (the agreement's summary). */
class ScrollingTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        isVerticalScrollBarEnabled = true
    }
}

/*
 * Short toasts are built from the caller's application context, not from the context itself.
 */
package com.xd.sdk.core.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun showShort(context: Context, msg: CharSequence) {
        Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }
}

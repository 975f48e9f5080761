/*
 * Holds at most one non-cancelable progress dialog in a shared field. Showing a new one first
 * dismisses the old one, and dismissLoading clears the field even when the dialog is no longer
 * showing. Both top-level functions forward to showLoading.
 */
package com.xd.sdk.core.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import com.xd.sdk.core.utils.ActivityUtils

/**
 * One loading indicator at a time, over the activity that asked for it.
 */
object LoadingManager {
    private var dialog: Dialog? = null

    @JvmStatic
    fun showLoading(activity: Activity) {
        // A finishing or destroyed activity gets no dialog, and any dialog already showing is left
        // in place.
        if (!ActivityUtils.isActivityAlive(activity)) return
        dismissLoading()
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun dismissLoading() {
        dialog?.takeIf { it.isShowing }?.let { runCatching { it.dismiss() } }
        dialog = null
    }
}

fun Activity.showLoading() = LoadingManager.showLoading(this)

@JvmName("showLoadingOn")
fun showLoading(activity: Activity) = LoadingManager.showLoading(activity)

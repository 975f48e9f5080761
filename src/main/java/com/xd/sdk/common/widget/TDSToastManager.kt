/*
 * The SDK's progress toast: a small window with a spinner and a message over the top activity,
 * shown while a step runs and dismissed when it ends. One toast at a time; a new message replaces
 * the shown one.
 */
package com.xd.sdk.common.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.widget.LoadingManager

class TDSToastManager private constructor() {

    private var dialog: Dialog? = null

    fun show(message: String) {
        val activity = LifeUtil.getTopActivity() ?: return
        dismiss()
        dialog = Dialog(activity).apply {
            setCancelable(false)
            setContentView(LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(32, 24, 32, 24)
                addView(ProgressBar(activity))
                addView(TextView(activity).apply { text = message; setPadding(24, 0, 0, 0) })
            })
            show()
        }
    }

    /** The spinner alone, over the given activity. */
    fun showLoading(activity: Activity) = LoadingManager.showLoading(activity)

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
        LoadingManager.dismissLoading()
    }

    companion object {
        private val instance = TDSToastManager()

        @JvmStatic
        fun instance(): TDSToastManager = instance
    }
}

/*
 * The SDK's progress toast: a small window with a spinner and a message over the top activity,
 * shown while a step runs and dismissed when it ends. One toast at a time; a new message replaces
 * the shown one. Callable from any thread: the window is handled on the main thread.
 */
package com.xd.sdk.common.widget

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.xd.sdk.core.utils.LifeUtil

class TDSToastManager private constructor() {

    private var dialog: Dialog? = null

    private val main = Handler(Looper.getMainLooper())

    fun show(message: String) {
        main.post { open(message) }
    }

    fun dismiss() {
        main.post { close() }
    }

    private fun open(message: String) {
        val activity = LifeUtil.getTopActivity() ?: return
        close()
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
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

    private fun close() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    companion object {
        private val instance = TDSToastManager()

        @JvmStatic
        fun instance(): TDSToastManager = instance
    }
}

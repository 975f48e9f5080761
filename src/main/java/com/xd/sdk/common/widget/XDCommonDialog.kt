/*
 * The SDK's plain message dialog: a title, an HTML content and one or two buttons. Each button
 * runs its action, then closes the dialog; dismissCallback runs whenever the dialog closes.
 */
package com.xd.sdk.common.widget

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.TextView
import com.xd.intl.account.R

@Suppress("DEPRECATION")
class XDCommonDialog : DialogFragment() {

    private var title: String? = null
    private var content: String? = null
    /**
     * When false, the cancel button is hidden and only the right button shows.
     */
    private var isLeftBtn = false
    private var rightBtnContent: String? = null
    private var leftBtnAction: (() -> Unit)? = null
    private var rightBtnAction: (() -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = View.inflate(activity, R.layout.xdg_common_dialog, null)
        view.findViewById<TextView>(R.id.tv_dialog_title)!!.text = title
        // The content is parsed as HTML, so its tags format the text; a null content shows as
        // empty.
        view.findViewById<TextView>(R.id.tv_dialog_content)!!.text = Html.fromHtml(content ?: "")
        view.findViewById<TextView>(R.id.tv_left_button)!!.apply {
            visibility = if (isLeftBtn) View.VISIBLE else View.GONE
            text = getString(R.string.xdg_common_cancel)
            // The action runs before the dismissal. dismissAllowingStateLoss still closes the
            // dialog after the activity has saved its state, and the close goes through onDismiss,
            // so dismissCallback runs after either button's action.
            setOnClickListener { leftBtnAction?.invoke(); dismissAllowingStateLoss() }
        }
        view.findViewById<TextView>(R.id.tv_right_button)!!.apply {
            // Falls back to the localized confirm text when no label was given.
            text = rightBtnContent ?: getString(R.string.xdg_common_confirm)
            setOnClickListener { rightBtnAction?.invoke(); dismissAllowingStateLoss() }
        }
        return Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
        }
    }

    /**
     * Runs on every close, whether by a button, the back key or a touch outside, since each of
     * them ends in onDismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    companion object {
        /**
         * By default the dialog has only a confirm button; pass isLeftBtn as true to add the
         * cancel button, which runs leftBtnAction.
         */
        fun newInstance(
            title: String?,
            content: String?,
            isLeftBtn: Boolean = false,
            leftBtnAction: (() -> Unit)? = null,
            rightBtnContent: String? = null,
            rightBtnAction: (() -> Unit)? = null,
            dismissCallback: (() -> Unit)? = null
        ) = XDCommonDialog().also {
            it.title = title
            it.content = content
            it.isLeftBtn = isLeftBtn
            it.leftBtnAction = leftBtnAction
            it.rightBtnContent = rightBtnContent
            it.rightBtnAction = rightBtnAction
            it.dismissCallback = dismissCallback
        }
    }
}

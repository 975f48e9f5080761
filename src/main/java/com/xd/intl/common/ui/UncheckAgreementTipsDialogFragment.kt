/*
 * A two-button dialog that reports one Boolean through onResult. The right button gives true; the
 * left button and the back key give false.
 */
package com.xd.intl.common.ui

import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment

/**
 * Asked when the player agrees with required options unticked: agree to all of them (true) or go
 * back (false).
 */
class UncheckAgreementTipsDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(onResult: (Boolean) -> Unit) =
            UncheckAgreementTipsDialogFragment().apply { this.onResult = onResult }
    }

    /**
     * Kept only in memory. When it is null, close still dismisses the dialog but reports nothing.
     */
    private var onResult: ((Boolean) -> Unit)? = null

    override fun getLayoutResId(): Int = R.layout.xdg_simple_dialog

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_left_button).setOnClickListener { close(false) }
        view.findViewById<TextView>(R.id.tv_right_button).setOnClickListener { close(true) }
    }

    override fun onDialogBackPressed() = close(false)

    /**
     * Every exit goes through here, so the dialog is always dismissed before the result is
     * delivered.
     */
    private fun close(isPositive: Boolean) {
        dismissAllowingStateLoss()
        onResult?.invoke(isPositive)
    }
}

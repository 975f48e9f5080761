/*
 * A dialog shown after the agreement is declined. The decline button dismisses it and reports
 * onDisagree. The check button and the back key both dismiss it and report onCheck.
 */
package com.xd.intl.common.ui

import android.view.View
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment

/** Confirms a decline: decline for good, or go back to the agreement. */
class AgreementDisagreeTipsDialogFragment : BaseDialogFragment() {

    interface IButtonClickListener {
        fun onDisagree()
        fun onCheck()
    }

    companion object {
        fun newInstance(listener: IButtonClickListener) =
            AgreementDisagreeTipsDialogFragment().apply { this.listener = listener }
    }

    /**
     * Held only in memory, never in the arguments. When it is null, the buttons just dismiss the
     * dialog.
     */
    private var listener: IButtonClickListener? = null

    override fun getLayoutResId(): Int = R.layout.dialog_agreement_disagree_tips

    override fun initView(view: View) {
        view.findViewById<View>(R.id.btn_disagree).setOnClickListener {
            // The dialog is dismissed before the listener runs.
            dismissAllowingStateLoss()
            listener?.onDisagree()
        }
        view.findViewById<View>(R.id.btn_check_protocol).setOnClickListener { onDialogBackPressed() }
    }

    override fun onDialogBackPressed() {
        dismissAllowingStateLoss()
        listener?.onCheck()
    }
}

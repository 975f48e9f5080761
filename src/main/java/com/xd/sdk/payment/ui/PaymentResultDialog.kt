/*
 * The result screen a checkout ends on: a title for the result and its detail, closed by its
 * confirm button.
 */
package com.xd.sdk.payment.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.payment.R

/**
 * Shows a title and a detail passed in through fragment arguments, with a confirm button that
 * dismisses it.
 */
class PaymentResultDialog : BaseDialogFragment() {

    companion object {
        /**
         * The tag under which showPurchaseResult adds the dialog.
         */
        const val TAG = "PaymentResultDialog"

        @JvmStatic
        fun newInstance(title: String, content: String) = PaymentResultDialog().also {
            // Because both texts are kept in arguments, they survive the fragment being recreated.
            it.arguments = Bundle().apply {
                putString("title", title)
                putString("content", content)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.dialog_payment_result_confirm

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_title).text = arguments?.getString("title")
        view.findViewById<TextView>(R.id.tv_content).text = arguments?.getString("content")
        // dismissAllowingStateLoss still closes the dialog after the activity has saved its state.
        view.findViewById<View>(R.id.tv_confirm_button).setOnClickListener { dismissAllowingStateLoss() }
    }
}

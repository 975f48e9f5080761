package com.xd.intl.common.callback

/** The agreement dialog's answer: true when agreed, false when the decline was confirmed. */
fun interface OnAgreementClickListener {
    fun onResult(isAgreed: Boolean)
}

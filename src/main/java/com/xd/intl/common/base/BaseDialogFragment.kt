/*
 * A dialog screen without a title on a transparent window over the whole screen, its layout
 * placing the content within it: the subclass names its layout and binds its views in initView;
 * back goes to onDialogBackPressed, which closes it unless the subclass does more.
 */
package com.xd.intl.common.base

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View)

    open fun onDialogBackPressed() {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : Dialog(activity) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() = onDialogBackPressed()
        }.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutResId(), container, false).also { initView(it) }
}

package com.xd.intl.common.base

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A dialog of the SDK: a borderless window over the game showing one layout; a layout whose root
 * fills its parent gets the whole screen (transparent around the content it places). Back goes to
 * [onDialogBackPressed], which by default closes the dialog.
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View)

    open fun onDialogBackPressed() {
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onDialogBackPressed()
                    true
                } else {
                    keyCode == KeyEvent.KEYCODE_BACK
                }
            }
        }
    }

    private var fillsScreen = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated against a parent so that the root keeps the size its layout gives it.
        return inflater.inflate(getLayoutResId(), container ?: FrameLayout(activity), false).also {
            fillsScreen = it.layoutParams?.height == ViewGroup.LayoutParams.MATCH_PARENT
            initView(it)
        }
    }

    override fun onStart() {
        super.onStart()
        if (fillsScreen) dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

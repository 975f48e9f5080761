/*
 * Shows an agreement dialog built from a parcelled config wrapper: a title, an HTML summary and
 * prompt whose links open a web view dialog, an optional list of checkable options with a
 * select-all control, and agree and decline buttons created in code. initView reads the config,
 * builds the views and buttons, lays them out for the current orientation and then fills the
 * options list, while onConfigurationChanged redoes only the orientation layout. The isSelected
 * flags on the config's option objects are the shared state: option rows, the select-all control
 * and onAgree read or write them, and checkOptionsStatus recomputes the select-all icon and agree
 * button background after each change. Results go to a listener held in the companion object: true
 * on agree, and false once the decline tips dialog reports disagree.
 */
package com.xd.intl.common.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat

import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.callback.OnAgreementClickListener
import com.xd.intl.common.entities.AgreementConfigV2Wrapper
import com.xd.intl.common.entities.AgreementOptionConfig
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.intl.common.utils.D4MUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.ToastUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.ScrollingTextView
import com.xd.intl.common.widget.WebViewDialogFragment

class AgreementDialogFragmentV2 : BaseDialogFragment() {

    companion object {
        const val TAG = "AgreementNativeDialogFragment"

        private const val EXTRA_AGREEMENT_CONFIG = "extra_agreement_config"

        // Kept here, not in the dialog, so that a dialog the system recreates while it is shown
        // still reports to the listener of the one shown last.
        private var agreementClickListener: OnAgreementClickListener? = null

        /**
         * Writes the listener into the shared companion field, so each call replaces the listener
         * for every instance, including one already on screen.
         */
        fun newInstance(
            config: AgreementConfigV2Wrapper,
            listener: OnAgreementClickListener
        ): AgreementDialogFragmentV2 {
            return AgreementDialogFragmentV2().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_AGREEMENT_CONFIG, config)
                }
                // Only the config travels in the arguments bundle; the listener can't.
                agreementClickListener = listener
            }
        }
    }

    /**
     * Resolved once, on first access; null when the key is absent or holds another Parcelable
     * type, and every reader uses safe calls so the dialog then shows only default texts.
     */
    private val agreementWrapper: AgreementConfigV2Wrapper? by lazy {
        arguments.getParcelable<Parcelable>(EXTRA_AGREEMENT_CONFIG) as? AgreementConfigV2Wrapper
    }
    /**
     * A single spacer shared by both button layouts; being 16dp on both sides, it separates the
     * buttons whether the row is horizontal or vertical.
     */
    private val vButtonSeparate: Space by lazy {
        Space(activity).apply {
            val spacing = UIUtils.dp2px(16.0f)
            layoutParams = ViewGroup.LayoutParams(spacing, spacing)
        }
    }
    /**
     * Fixed width of each button in landscape; in portrait the buttons match the parent width
     * instead, and both use buttonHeight.
     */
    private val buttonLandscapeWidth: Int by lazy { UIUtils.dp2px(232.0f) }
    private val buttonHeight: Int by lazy { UIUtils.dp2px(48.0f) }
    /**
     * setCompoundDrawablesRelative draws a drawable at its own bounds, so checkOptionsStatus sets
     * them to this square size first.
     */
    private val optionsCheckBoxSize: Int by lazy { UIUtils.dp2px(20.0f) }

    private var flAgreementContainer: FrameLayout? = null
    private var llContentContainer: LinearLayout? = null
    private var tvSummary: ScrollingTextView? = null
    private var llBottomButton: LinearLayout? = null
    private var btnAgree: Button? = null
    private var btnDisagree: Button? = null
    private var tvAllOptionsController: TextView? = null
    private var llOptionsContainer: LinearLayout? = null
    /**
     * Tracks whether every option is selected; the select-all click flips it, and
     * checkOptionsStatus then overwrites it from the actual option flags.
     */
    private var isAllOptionsSelected: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.dialog_agreement_v2
    }

    override fun initView(view: View) {
        // 标题
        view.findViewById<TextView>(R.id.tv_title)?.apply {
            text = agreementWrapper?.title
            // Lets a long title shrink from 16 down to 10 dip in 1-dip steps to fit its view.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                10,
                16,
                1,
                TypedValue.COMPLEX_UNIT_DIP
            )
        }

        //协议摘要
        view.findViewById<ScrollingTextView>(R.id.tv_summary)?.apply {
            //协议内容为空，不显示
            agreementWrapper?.summary?.takeIf { it.isNotEmpty() }?.also {
                // The generated text carries ClickableSpans, which only receive taps when
                // LinkMovementMethod is set.
                text = generateHtmlSpannableText(it)
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()
            } ?: kotlin.run {
                visibility = View.GONE
            }
        }.also {
            // Kept even when hidden, so updateSummaryView can set its minimum height.
            tvSummary = it
        }

        //协议内容提示
        view.findViewById<TextView>(R.id.tv_prompt)?.apply {
            //协议内容为空，不显示
            agreementWrapper?.prompt?.takeIf { it.isNotEmpty() }?.also {
                text = generateHtmlSpannableText(it)
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()
            } ?: kotlin.run {
                visibility = View.GONE
            }
        }

        // A click shows a short toast only while D4MUtils.getConfigUploadEnable() returns true;
        // otherwise it does nothing.
        view.findViewById<View>(R.id.v_d_m)?.setOnClickListener {
            if (D4MUtils.getConfigUploadEnable()) {
                activity?.let {
                    ToastUtils.showShort(it, "已开启参数上报")
                }
            }
        }

        //全选按钮
        view.findViewById<TextView>(R.id.tv_all_options_controller)?.apply {
            //全选为空，不显示
            agreementWrapper?.allOptionsText?.takeIf { it.isNotEmpty() }?.also {
                text = it
                visibility = View.VISIBLE
                setOnClickListener {
                    // Example: with three options and one selected the flag is false, so a click
                    // sets it true, selects all three, ticks each row's checkbox, and
                    // checkOptionsStatus then shows the checked icon.
                    isAllOptionsSelected = !isAllOptionsSelected
                    agreementWrapper?.options?.forEach { option ->
                        option.isSelected = isAllOptionsSelected
                    }
                    llOptionsContainer?.apply {
                        for (index in 0 until childCount) {
                            // Relies on every child being a row added by convertOptionsView, each
                            // containing cb_options.
                            val checkBox =
                                getChildAt(index).findViewById<CheckBox>(R.id.cb_options)
                            checkBox.isChecked = isAllOptionsSelected
                        }
                    }
                    checkOptionsStatus()
                }
            } ?: kotlin.run {
                visibility = View.GONE
            }
        }.also {
            tvAllOptionsController = it
        }

        // These lookups must come before updateViewOrientation and convertOptionsView, which work
        // on these containers.
        flAgreementContainer = view.findViewById(R.id.fl_agreement_container)
        llContentContainer = view.findViewById(R.id.ll_content_container)
        llOptionsContainer = view.findViewById(R.id.ll_options_container)
        llBottomButton = view.findViewById(R.id.ll_bottom_button)
        //同意按钮
        btnAgree = generateButtonView().apply {
            text = agreementWrapper?.agree ?: Res.getStringValue(activity, "xdg_common_accept")
            setOnClickListener {
                onAgree()
            }
        }
        //不同意按钮
        btnDisagree = generateButtonView().apply {
            text = agreementWrapper?.disagree ?: Res.getStringValue(activity, "xdg_common_decline")
            setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_222222,
                    null
                )
            )
            setBackgroundResource(R.drawable.xdg_agreement_shape_stroke_a6_black_20dp)
            // Declining takes the same path as the back key, which asks for confirmation before
            // anything is reported.
            setOnClickListener {
                onDialogBackPressed()
            }
        }

        // Read from the current resources at creation; later orientation changes arrive through
        // onConfigurationChanged.
        val isLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateViewOrientation(isLandscape)
        // Runs after the buttons exist, because its final checkOptionsStatus call sets btnAgree's
        // background.
        convertOptionsView()
    }

    /**
     * 处理选项信息的转换
     */
    private fun convertOptionsView() {
        // With null or empty options no rows are added and the container's visibility is left as
        // the layout set it.
        agreementWrapper?.options.takeIf {
            !it.isNullOrEmpty()
        }?.also { options ->
            llOptionsContainer?.visibility = View.VISIBLE
            options.forEach { option ->
                llOptionsContainer?.addView(generateOptionsItemView(option))
            }
        }
        // Runs even without options, so the agree button still gets its enabled background.
        checkOptionsStatus()
    }

    private fun generateOptionsItemView(optionConfig: AgreementOptionConfig): View {
        // Inflated against the container for its layout params but not attached;
        // convertOptionsView adds it.
        return LayoutInflater.from(activity)
            .inflate(R.layout.item_agreement_option, llOptionsContainer, false)
            .apply {
                val cbOptions = findViewById<CheckBox>(R.id.cb_options)
                findViewById<TextView>(R.id.tv_options_title)?.apply {
                    text = generateHtmlSpannableText(optionConfig.title ?: "")
                    movementMethod = LinkMovementMethod.getInstance()
                }
                setOnClickListener {
                    // The option's flag is flipped first and the checkbox copies it, so the model
                    // flag stays the value every other method reads.
                    optionConfig.isSelected = !optionConfig.isSelected
                    cbOptions.isChecked = optionConfig.isSelected
                    checkOptionsStatus()
                }
            }
    }

    /**
     * 检查可选项状态转变，控制同意按钮的样式
     */
    private fun checkOptionsStatus() {
        //全选按钮状态
        agreementWrapper?.options.takeIf {
            !it.isNullOrEmpty()
        }?.also { options ->
            //是否全选
            val isAllSelected = options.all {
                it.isSelected
            }
            //是否都不勾选
            val isAllUnSelected = options.none {
                it.isSelected
            }
            // Example: options selected as [true, false] are neither all nor none, so the
            // mid-status icon shows and isAllOptionsSelected becomes false, making the next
            // select-all click select everything.
            val drawableResId = when {
                isAllSelected -> {
                    isAllOptionsSelected = true
                    R.drawable.icon_agreement_checkbox_rectangle_checked
                }
                isAllUnSelected -> {
                    isAllOptionsSelected = false
                    R.drawable.icon_agreement_checkbox_rectangle_uncheck
                }
                else -> {
                    isAllOptionsSelected = false
                    R.drawable.icon_agreement_checkbox_rectangle_check_mid_status
                }
            }
            val drawable = ResourcesCompat.getDrawable(resources, drawableResId, null)
            drawable?.setBounds(0, 0, optionsCheckBoxSize, optionsCheckBoxSize)
            tvAllOptionsController?.setCompoundDrawablesRelative(
                drawable,
                null,
                null,
                null
            )
        }
        //同意按钮状态
        val btnEnable = agreementWrapper?.options?.filter {
            it.required
        }?.all {
            it.isSelected
        } ?: kotlin.run {
            true
        }
        btnAgree?.setBackgroundResource(
            if (btnEnable) {
                R.drawable.xdg_agreement_positive_enable_button_bg
            } else {
                R.drawable.xdg_agreement_positive_disable_button_bg
            }
        )
    }

    private fun updateViewOrientation(isLandscape: Boolean) {
        // Each step skips its view when initView has not set it.
        updateAgreementContainer(isLandscape)
        updateContentContainer(isLandscape)
        updateSummaryView(isLandscape)
        updateBottomButtonView(isLandscape)
    }

    private fun updateAgreementContainer(isLandscape: Boolean) {
        flAgreementContainer?.apply {
            val layoutParams = layoutParams
            if (isLandscape) {
                // Landscape drops the minimum height and uses a fixed 380dp width; portrait uses
                // 335dp capped at the screen width minus 12dp, so a 300dp-wide screen gets 288dp.
                minimumHeight = 0
                layoutParams?.width = UIUtils.dp2px(380.0f)
            } else {
                minimumHeight = UIUtils.dp2px(388.0f)
                layoutParams?.width = UIUtils.dp2px(335.0f)
                    .coerceAtMost(UIUtils.getScreenWidth() - UIUtils.dp2px(12.0f))
            }
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
            // Assigning the params back makes the view apply the changed width and height.
            this.layoutParams = layoutParams
        }
    }

    private fun updateContentContainer(isLandscape: Boolean) {
        llContentContainer?.apply {
            // Only the bottom padding changes, 70dp in landscape and 122dp in portrait.
            setPadding(
                0,
                0,
                0,
                if (isLandscape) UIUtils.dp2px(70.0f) else UIUtils.dp2px(122.0f)
            )
        }
    }

    private fun updateSummaryView(isLandscape: Boolean) {
        tvSummary?.apply {
            minHeight = if (isLandscape) UIUtils.dp2px(100.0f) else UIUtils.dp2px(130.0f)
        }
    }

    private fun updateBottomButtonView(isLandscape: Boolean) {
        llBottomButton?.apply {
            // A view can have only one parent, so the buttons and spacer are removed before being
            // added again; re-adding them while attached would throw IllegalStateException.
            if (childCount > 0) removeAllViews()
            // Landscape puts decline on the left and agree on the right at fixed widths; portrait
            // stacks agree above decline at full width.
            if (isLandscape) {
                val layoutParams =
                    LinearLayout.LayoutParams(buttonLandscapeWidth, buttonHeight)
                orientation = LinearLayout.HORIZONTAL
                addView(btnDisagree, layoutParams)
                addView(vButtonSeparate)
                addView(btnAgree, layoutParams)
            } else {
                val layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight)
                orientation = LinearLayout.VERTICAL
                addView(btnAgree, layoutParams)
                addView(vButtonSeparate)
                addView(btnDisagree, layoutParams)
            }
        }
    }


    private fun generateButtonView(): Button {
        // Base style shared by both buttons; callers then set text, listeners and backgrounds, and
        // the decline button also overrides the text color.
        return Button(activity).apply {
            isAllCaps = false
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            // With maxLines 1, text that is too wide first shrinks from 14 to 10 dip before being
            // ellipsized.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                10,
                14,
                1,
                TypedValue.COMPLEX_UNIT_DIP
            )
        }
    }

    private fun generateHtmlSpannableText(text: String): CharSequence {
        // Legacy mode parses the config's HTML; each link then keeps its text range and flags but
        // gets a new span that opens the URL in a WebViewDialogFragment, drawn in the
        // xdg_color_15c5ce color without underline.
        val spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // The cast relies on fromHtml returning a mutable Spannable, since spans are removed and
        // added below.
        val span = spanned as Spannable
        span.getSpans(0, span.length, URLSpan::class.java)?.forEach {
            val urlSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ResourcesCompat.getColor(
                        resources, R.color.xdg_color_15c5ce,
                        null
                    )
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    val webViewDialog = WebViewDialogFragment.newInstance("", it.url)
                    if (!webViewDialog.isAdded) {
                        webViewDialog.show(activity.fragmentManager, WebViewDialogFragment.TAG)
                    }
                }
            }
            val spanStart = span.getSpanStart(it)
            val spanEnd = span.getSpanEnd(it)
            val spanFlags = span.getSpanFlags(it)
            // The URLSpan is removed so only the replacement span sits on that range to handle the
            // tap.
            span.removeSpan(it)
            span.setSpan(urlSpan, spanStart, spanEnd, spanFlags)
        }
        return span
    }

    private fun onAgree() {
        //是否有未勾选的必选项
        val hasUncheckedRequiredOption = agreementWrapper?.options?.any {
            it.required && !it.isSelected
        } ?: false
        //检查可选项
        if (hasUncheckedRequiredOption) {
            // Confirming selects every option, reports true and closes this dialog; declining the
            // tips dialog leaves this one open with the options unchanged.
            val dialog = UncheckAgreementTipsDialogFragment.newInstance { isPositive ->
                if (isPositive) {
                    agreementWrapper?.options?.forEach {
                        it.isSelected = true
                    }
                    agreementClickListener?.onResult(true)
                    dismissAllowingStateLoss()
                }
            }
            dialog.show(activity.fragmentManager, "UncheckAgreementTipsDialogFragment")
        } else {
            agreementClickListener?.onResult(true)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Only the orientation-dependent sizes and button order are redone; texts and option rows are
     * kept as they are.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateViewOrientation(isLandscape)
    }

    /**
     * 处理back键逻辑
     */
    override fun onDialogBackPressed() {
        // Nothing happens unless the activity is still alive. The disagree choice reports false
        // without dismissing this dialog here, and onCheck does nothing, so this dialog stays
        // open.
        activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.also { activity ->
            val fragment = AgreementDisagreeTipsDialogFragment.newInstance(object :
                AgreementDisagreeTipsDialogFragment.IButtonClickListener {
                override fun onDisagree() {
                    agreementClickListener?.onResult(false)
                }

                override fun onCheck() {
                    //no op
                }
            })
            if (!fragment.isAdded) {
                fragment.show(activity.fragmentManager, "AgreementDisagreeTipsDialogFragment")
            }
        }
    }
}

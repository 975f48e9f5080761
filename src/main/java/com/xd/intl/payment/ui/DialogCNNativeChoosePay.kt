/*
 * Shows a two-channel picker for WeChat Pay and Alipay for one product, then hands the payment off
 * and closes itself. newInstance puts the order and product beans and the trace into the arguments
 * and keeps the callback in a field. initView reads those arguments back, binds the views and
 * wires the close and confirm buttons. It then restores the last chosen channel and sizes the
 * dialog, which also rebuilds the channel rows. On confirm, an installed app gets the native pay
 * flow and a missing app gets the QR-scan flow; on an orientation change the sizing and rows are
 * rebuilt.
 */
package com.xd.intl.payment.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.xd.intl.common.base.BaseDialogFragment
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.Res
import com.xd.intl.common.utils.StringUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.constant.Constants
import com.xd.intl.payment.constant.Constants.PaymentResponseCode
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback as XDGPaymentCallback
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.impl.CNPaymentComponent
import com.xd.sdk.payment.impl.TDSGlobalPaymentComponent
import com.xd.sdk.payment.impl.alipay.AlipayTaskImpl
import com.xd.sdk.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.sdk.payment.utils.AlipayApiHelper
import com.xd.sdk.payment.wallet.LegacyPaymentResult as XDGPaymentResult
import kotlin.math.min

class DialogCNNativeChoosePay : BaseDialogFragment() {


    companion object {
        const val TAG = "DialogCNNativeChoosePay"

        private const val EXTRA_PAY_DETAILS_PARAMS = "extra_pay_details_params"

        private const val EXTRA_PRODUCT_SKU_INFO = "extra_product_sku_info"

        private const val EXTRA_TRACE = "extra_trace"

        /**
         * Callers get a dialog whose arguments and callback are both set before it is shown;
         * initView reads the arguments back under the same keys.
         */
        @JvmStatic
        fun newInstance(
            params: PayDetailsParams,
            productSkuInfo: ProductSkuInfo,
            trace: PaymentLogTrace,
            callback: XDGPaymentCallback<Any>?,
        ) = DialogCNNativeChoosePay().also {
            // Only the two beans and the trace go into the arguments. The callback is held in a
            // field, so a fragment recreated from its arguments has a null callback.
            it.arguments = Bundle().apply {
                putSerializable(EXTRA_PRODUCT_SKU_INFO, productSkuInfo)
                putSerializable(EXTRA_PAY_DETAILS_PARAMS, params)
                putParcelable(EXTRA_TRACE, trace)
            }
            it.setPaymentCallback(callback)
        }
    }

    /**
     * Must hold one of the strings in payChannelList. The confirm handler acts only on "WeChatPay"
     * or "Alipay", so any other cached value makes confirm do nothing.
     */
    private var curSelectedPayType = "WeChatPay"

    /**
     * The order of this list sets both the display order of the rows and where the single spacer
     * goes.
     */
    private val payChannelList by lazy { arrayListOf("WeChatPay", "Alipay") }

    /**
     * Used as both the width and the height of each Space, so one gap size works for horizontal
     * and vertical rows.
     */
    private val payChannelSpaceSize by lazy { UIUtils.dp2px(12f) }

    /**
     * Landscape uses a fixed 530 dp width, and its height is capped at 343 dp. Portrait caps the
     * width at 343 dp and fixes the height at 448 dp. Both are combined in
     * updateDialogSizeByOrientation.
     */
    private val landscapeWid by lazy {
        // 当前为横屏状态
        UIUtils.dp2px(530f)
    }
    private val landscapeHei by lazy {
        UIUtils.dp2px(343f)
    }

    private val portraitWid by lazy {
        // 当前为竖屏状态
        UIUtils.dp2px(343f)
    }

    private val portraitHei by lazy {
        UIUtils.dp2px(448f)
    }

    /**
     * Margin taken off the screen dimension before it is compared with the capped size.
     */
    private val spaceSize4Screen by lazy {
        UIUtils.dp2px(16f)
    }

    /**
     * Evaluated once, on first read, which happens while initView rebuilds the rows. It needs an
     * attached activity because of the !!, and installing the app while the dialog is open is not
     * picked up.
     */
    private val isWeChatAppInstalled by lazy {
        WeChatUtils.isWeChatAppInstalled(activity!!)
    }

    private val isAlipayAppInstalled by lazy {
        AlipayApiHelper.isAlipayInstalledNative(activity!!)
    }

    /**
     * Set only through setPaymentCallback from newInstance. Every later path passes it on or
     * reports USER_CANCEL through it.
     */
    private var callback: XDGPaymentCallback<Any>? = null

    private var payDetailsParams: PayDetailsParams? = null

    private var productSkuInfo: ProductSkuInfo? = null

    private var trace: PaymentLogTrace? = null

    private var llContentContainer: LinearLayout? = null

    private var llPayChannelContainer: LinearLayout? = null

    private var ivClose: ImageView? = null
    private var tvProductName: TextView? = null
    private var tvPrice: TextView? = null
    private var btnPayConfirm: Button? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_cn_native_choose_pay
    }

    /**
     * Reports USER_CANCEL before the base class handles the back press, so the caller learns the
     * dialog was left without paying.
     */
    override fun onDialogBackPressed() {
        callback?.onPaymentCallbackReal(
            XDGPaymentResult(PaymentResponseCode.USER_CANCEL, "user cancel"), null
        )
        super.onDialogBackPressed()
    }

    override fun initView(view: View) {
        // Safe casts make missing or wrong-typed arguments yield null. The texts then fall back to
        // an empty name and a price of 0, and the null beans are passed on as they are.
        payDetailsParams = arguments?.getSerializable(EXTRA_PAY_DETAILS_PARAMS) as? PayDetailsParams
        productSkuInfo = arguments?.getSerializable(EXTRA_PRODUCT_SKU_INFO) as? ProductSkuInfo
        trace = arguments?.getParcelable(EXTRA_TRACE)

        llContentContainer = view.findViewById(R.id.ll_content_container)
        llPayChannelContainer = view.findViewById(R.id.ll_pay_channel_container)
        // The close button reports the same cancel result as back, then dismisses with state loss
        // allowed.
        ivClose = view.findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener {
                callback?.onPaymentCallbackReal(
                    XDGPaymentResult(PaymentResponseCode.USER_CANCEL, "user cancel"), null
                )
                dismissAllowingStateLoss()
            }
        }
        tvProductName = view.findViewById<TextView>(R.id.tv_product_name_title).apply {
            text = productSkuInfo?.productSkuName ?: ""
        }
        tvPrice = view.findViewById<TextView>(R.id.tv_price).apply {
            // Renders the sale price after the currency sign, for example "¥ 6", or "¥ 0" with no
            // product.
            text = "¥ ${productSkuInfo?.salePrice ?: 0}"
        }
        btnPayConfirm = view.findViewById<Button>(R.id.btn_pay_confirm).apply {
            text = "确认支付 ¥ ${productSkuInfo?.salePrice ?: 0}"
            setOnClickListener {
                // The branch is picked from the selected channel, and then from whether its app is
                // installed.
                if (curSelectedPayType == "WeChatPay") { // 微信支付
                    // 发起支付
                    if (isWeChatAppInstalled) {
                        // The native flow gets a task whose purchase-event bean carries seven
                        // values, including the product name and the channel label.
                        TDSGlobalPaymentComponent.getInstance()
                            .startCNNativePayProcess(activity, WechatPayTaskImpl().apply {
                                setPurchaseEventParametersBean(
                                    ADPurchaseEventParamsBean(
                                        payDetailsParams?.gameOrderId,
                                        payDetailsParams?.productId,
                                        StringUtils.toDouble(productSkuInfo?.salePrice),
                                        productSkuInfo?.currency,
                                        "1",
                                        productSkuInfo?.productSkuName ?: "",
                                        "WeChatPay"
                                    )
                                )
                            }, payDetailsParams, productSkuInfo, trace, callback)
                    } else {
                        // Without the app, the QR-scan flow is used with the ping-plus channel
                        // type and the WeChat sub-channel. Its event bean is built from only five
                        // values.
                        CNPaymentComponent.startScanQRCodePaymentProcess(
                            activity, payDetailsParams, productSkuInfo, PayChannelTypeBean(
                                Constants.PayChannelType.CHANNEL_TYPE_PING_PLUS,
                                "WeChatPay",
                                Constants.SubChannelCode.SUB_CHANNEL_CODE_WECHAT
                            ), ADPurchaseEventParamsBean(
                                payDetailsParams?.gameOrderId,
                                payDetailsParams?.productId,
                                StringUtils.toDouble(productSkuInfo?.salePrice),
                                productSkuInfo?.currency, "1"
                            ), trace, callback
                        )
                    }
                    // Dismisses right after launching either flow. The result reaches the caller
                    // through the callback handed to the payment component, not through this
                    // dialog.
                    dismissAllowingStateLoss()
                } else if (curSelectedPayType == "Alipay") {
                    // 发起支付
                    if (isAlipayAppInstalled) {
                        TDSGlobalPaymentComponent.getInstance()
                            .startCNNativePayProcess(activity, AlipayTaskImpl().apply {
                                setPurchaseEventParametersBean(
                                    ADPurchaseEventParamsBean(
                                        payDetailsParams?.gameOrderId,
                                        payDetailsParams?.productId,
                                        StringUtils.toDouble(productSkuInfo?.salePrice),
                                        productSkuInfo?.currency,
                                        "1",
                                        productSkuInfo?.productSkuName ?: "",
                                        "Alipay"
                                    )
                                )
                            }, payDetailsParams, productSkuInfo, trace, callback)
                    } else {
                        CNPaymentComponent.startScanQRCodePaymentProcess(
                            activity, payDetailsParams, productSkuInfo, PayChannelTypeBean(
                                Constants.PayChannelType.CHANNEL_TYPE_PING_PLUS,
                                "Alipay",
                                Constants.SubChannelCode.SUB_CHANNEL_CODE_ALIPAY
                            ), ADPurchaseEventParamsBean(
                                payDetailsParams?.gameOrderId,
                                payDetailsParams?.productId,
                                StringUtils.toDouble(productSkuInfo?.salePrice),
                                productSkuInfo?.currency, "1"
                            ), trace, callback
                        )
                    }
                    dismissAllowingStateLoss()
                }
            }
        }

        // Must run before the sizing call below, because that call rebuilds the rows and marks as
        // selected the one matching curSelectedPayType.
        curSelectedPayType = LocalCacheManager.getLastUserSelectedPayType() ?: "WeChatPay"

        updateDialogSizeByOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Rebuilds all rows from scratch on each call. removeAllViews keeps an orientation change from
     * adding a second set of rows.
     */
    private fun updatePayChannelView() {
        llPayChannelContainer?.removeAllViews()

        val isLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isLandscape) {
            llPayChannelContainer?.orientation = LinearLayout.HORIZONTAL
        } else {
            llPayChannelContainer?.orientation = LinearLayout.VERTICAL
        }

        payChannelList.forEachIndexed { index, payChannel ->
            val itemPayChannel = LayoutInflater.from(activity).inflate(
                R.layout.xdg_pay_item_cn_native_pay_channel, llPayChannelContainer, false
            )
            val ivLogo = itemPayChannel.findViewById<ImageView>(R.id.iv_pay_channel_logo)
            val tvName = itemPayChannel.findViewById<TextView>(R.id.tv_pay_channel_name)

            // The icon and label reflect the install state, so the row shows the flow that confirm
            // will actually start.
            when (payChannel) {
                "WeChatPay" -> {
                    if (isWeChatAppInstalled) {
                        ivLogo.setImageResource(R.drawable.icon_wxpay)
                        tvName.text = "微信支付"
                    } else {
                        ivLogo.setImageResource(R.drawable.icon_wechat_scan)
                        tvName.text = "使用微信扫码"
                    }
                }
                "Alipay" -> {
                    if (isAlipayAppInstalled) {
                        ivLogo.setImageResource(R.drawable.icon_alipay)
                        tvName.text = "支付宝"
                    } else {
                        ivLogo.setImageResource(R.drawable.icon_alipay_scan)
                        tvName.text = "使用支付宝扫码"
                    }
                }
            }

            // Marks the restored channel and logs it to the trace, with a "_qr" suffix when its
            // app is missing. This runs again on every rebuild.
            if (payChannel == curSelectedPayType) {
                // 标记当前渠道是选中状态
                itemPayChannel.isSelected = true
                if ("WeChatPay" == payChannel) {
                    PaymentLogger.setPaymentProcessChooseChannel(
                        trace,
                        if (isWeChatAppInstalled) payChannel else "WeChatPay_qr"
                    )
                } else if ("Alipay" == payChannel) {
                    PaymentLogger.setPaymentProcessChooseChannel(
                        trace,
                        if (isAlipayAppInstalled) payChannel
                        else "Alipay_qr"
                    )
                }
            }
            itemPayChannel.setOnClickListener {
                // Clicking the row that is already selected changes nothing and logs nothing.
                if (it.isSelected) return@setOnClickListener

                llPayChannelContainer?.let {
                    // Also walks the Space children, which simply end up unselected.
                    for (i in 0 until it.childCount) {
                        val childAt = it.getChildAt(i)
                        childAt.isSelected = childAt == itemPayChannel
                    }
                }
                curSelectedPayType = payChannel

                // Any channel other than "WeChatPay" is treated as Alipay here. For example, with
                // Alipay not installed, the logged value is "Alipay_qr".
                val payChannelForLog = if ("WeChatPay" == payChannel) {
                    if (isWeChatAppInstalled) payChannel else "WeChatPay_qr"
                } else {
                    if (isAlipayAppInstalled) payChannel else "Alipay_qr"
                }
                // Records the new choice on the trace and also logs that the channel was switched.
                PaymentLogger.setPaymentProcessChooseChannel(trace, payChannelForLog)
                PaymentLogger.changePayChannel(trace, payChannelForLog)
            }
            // In landscape, width 0 with weight 1 splits the row space evenly between the two
            // channels. In portrait, each row is full width with no weight.
            val lp = itemPayChannel.layoutParams
            if (isLandscape) {
                if (lp is LinearLayout.LayoutParams) {
                    lp.width = 0
                    lp.weight = 1f
                }
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                if (lp is LinearLayout.LayoutParams) {
                    lp.weight = 0f
                }
            }
            llPayChannelContainer?.addView(itemPayChannel)

            // Adds a spacer only between rows, never after the last one, so two channels get
            // exactly one spacer.
            if (index != payChannelList.size - 1) {
                val space = Space(activity)
                llPayChannelContainer?.addView(
                    space, ViewGroup.LayoutParams(payChannelSpaceSize, payChannelSpaceSize)
                )
            }
        }
    }

    private fun setPaymentCallback(callback: XDGPaymentCallback<Any>?) {
        this.callback = callback
    }

    /**
     * Re-runs sizing for the new orientation, which also rebuilds the rows to match it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 更新样式
        updateDialogSizeByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Portrait width is min(screen width − 16 dp, 343 dp): on a 350 dp screen that is 334 dp, and
     * on a 400 dp screen it is 343 dp. Landscape height is min(screen height − 16 dp, 343 dp), so
     * on a 340 dp screen it is 324 dp.
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        llContentContainer?.let {
            val lp = it.layoutParams
            if (lp != null) {
                lp.width =
                    if (isLandscape) landscapeWid else min(
                        Res.getScreenWidth(activity) - spaceSize4Screen, portraitWid
                    )
                lp.height =
                    if (isLandscape) min(
                        Res.getScreenHeight(activity) - spaceSize4Screen, landscapeHei
                    ) else portraitHei
            }
            // Setting the params again makes the container lay out with the new size.
            it.layoutParams = lp
        }

        ivClose?.let {
            val lp = it.layoutParams
            // Rules stay on the params across calls, so the rules for the other orientation are
            // removed before the new ones are added. Landscape puts the close button to the end of
            // the content, aligned at its top. Portrait puts it above the content, aligned to its
            // end edge.
            if (lp is RelativeLayout.LayoutParams) {
                if (isLandscape) {
                    lp.removeRule(RelativeLayout.ALIGN_END)
                    lp.removeRule(RelativeLayout.ABOVE)
                    llContentContainer?.let { lp.addRule(RelativeLayout.ALIGN_TOP, it.id) }
                    llContentContainer?.let {
                        lp.addRule(RelativeLayout.END_OF, it.id)
                    }
                } else {
                    lp.removeRule(RelativeLayout.ALIGN_TOP)
                    lp.removeRule(RelativeLayout.END_OF)
                    llContentContainer?.let { lp.addRule(RelativeLayout.ALIGN_END, it.id) }
                    llContentContainer?.let { lp.addRule(RelativeLayout.ABOVE, it.id) }
                }
            }
        }
        // Runs last so the rows are rebuilt with the orientation chosen here.
        updatePayChannelView()
    }

}

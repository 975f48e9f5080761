/*
 * The QR screen of a scan order: product, price and the order's pay URL as a QR code for the
 * player's phone. It follows the order until it is paid (OK), closed (ERROR) or past its time,
 * when the expired tip replaces the code. Closing it reports USER_CANCEL, or ERROR once expired.
 */
package com.xd.sdk.payment.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.constant.Constants.PaymentResponseCode
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.impl.CNPaymentComponent
import com.xd.sdk.payment.impl.CNPaymentComponent.ScanOrderState
import com.xd.sdk.payment.utils.QRCodeUtils
import com.xd.sdk.payment.wallet.LegacyPaymentResult

/**
 * Shows a scan order's QR code and turns the order's followed status into one
 * LegacyPaymentCallback call. Its inputs are plain fields set by newInstance; initView draws the
 * product and the code and starts following, and finish is the single exit that stops polling,
 * closes the dialog and reports. An expiry only changes the screen and the expired flag; the
 * report comes when the player closes the dialog.
 */
class ScanQRCodePayDialog : BaseDialogFragment() {

    companion object {
        const val TAG = "ScanQRCodePayDialog"

        @JvmStatic
        fun newInstance(
            order: CheckPayResult,
            skuInfo: ProductSkuInfo?,
            eventBean: ADPurchaseEventParamsBean?,
            callback: LegacyPaymentCallback<Any>?
        ) = ScanQRCodePayDialog().also {
            it.order = order
            it.skuInfo = skuInfo
            it.eventBean = eventBean
            it.callback = callback
        }
    }

    /**
     * Plain fields set by newInstance; when order is null, initView returns before drawing or
     * following anything.
     */
    private var order: CheckPayResult? = null
    private var skuInfo: ProductSkuInfo? = null
    private var eventBean: ADPurchaseEventParamsBean? = null
    private var callback: LegacyPaymentCallback<Any>? = null
    /**
     * The stop function from followOrderStatus; it stays null until initView starts following.
     */
    private var stopFollowing: (() -> Unit)? = null
    private var expired = false

    override fun getLayoutResId(): Int = R.layout.dialog_cn_scan_qr_code_pay

    override fun initView(view: View) {
        val order = order ?: return
        view.findViewById<TextView>(R.id.tv_product_name_title).text = skuInfo?.productSkuName ?: ""
        // With no SKU info, the price shows as "¥ 0".
        view.findViewById<TextView>(R.id.tv_price).text = "¥ ${skuInfo?.salePrice ?: 0}"
        // 160 dp converted to pixels, used for both sides of the QR bitmap.
        val size = UIUtils.dp2px(160f)
        view.findViewById<ImageView>(R.id.iv_pay_qr_code)
            .setImageBitmap(QRCodeUtils.generateQRCode4CNPay(order.payUrl.orEmpty(), size, size))
        view.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogBackPressed() }
        stopFollowing = CNPaymentComponent.followOrderStatus(order) { state ->
            when (state) {
                ScanOrderState.PAID -> finish(PaymentResponseCode.OK, "paid", eventBean)
                ScanOrderState.CLOSED -> finish(PaymentResponseCode.ERROR, "order closed", null)
                else -> {
                    expired = true
                    view.findViewById<View>(R.id.iv_pay_qr_code).visibility = View.INVISIBLE
                    view.findViewById<View>(R.id.ll_order_expired_tips).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onDialogBackPressed() {
        // Back and the close icon report ERROR once the order has expired, and USER_CANCEL
        // otherwise.
        if (expired) finish(PaymentResponseCode.ERROR, "order expired", null)
        else finish(PaymentResponseCode.USER_CANCEL, "user cancel", null)
    }

    private fun finish(code: Int, message: String, data: Any?) {
        // Stopping first means no later status can call onEnd after this result.
        stopFollowing?.invoke()
        val callback = callback
        // The callback is cleared before dismissing, so a second finish, such as a close tap after
        // PAID, reports nothing.
        this.callback = null
        dismissAllowingStateLoss()
        callback?.onPaymentCallbackReal(LegacyPaymentResult(code, message), data)
    }
}

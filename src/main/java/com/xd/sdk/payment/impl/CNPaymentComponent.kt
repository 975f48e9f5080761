/*
 * The CN checkout's scan route: the server creates a scan order whose pay URL the QR screen shows;
 * the player's phone opens it to pay. The order's status is then followed on the server every two
 * seconds until it is paid, closed or past its time, and the checkout callback gets the pay SDK's
 * response code for that end.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.xd.intl.payment.constant.Constants.OrderStatus
import com.xd.intl.payment.constant.Constants.PaymentResponseCode
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.OrderStatusData
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.ui.ScanQRCodePayDialog
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

object CNPaymentComponent {

    const val POLL_INTERVAL_MS = 2000L

    enum class ScanOrderState { WAITING, PAID, CLOSED, EXPIRED }

    /**
     * Paid (STATUS_SUCCESS), closed (failed or cancelled), past its expiry while still unpaid, or
     * waiting. An order paid and awaiting confirmation keeps waiting even past its expiry.
     */
    @JvmStatic
    fun scanOrderState(status: Int, nowMs: Long, expireAtMs: Long): ScanOrderState = when (status) {
        OrderStatus.STATUS_SUCCESS -> ScanOrderState.PAID
        OrderStatus.STATUS_FAILED, OrderStatus.STATUS_CANCELED -> ScanOrderState.CLOSED
        OrderStatus.STATUS_WAITING_PAYMENT -> ScanOrderState.WAITING
        else -> if (expireAtMs in 1..nowMs) ScanOrderState.EXPIRED else ScanOrderState.WAITING
    }

    @JvmStatic
    fun startScanQRCodePaymentProcess(
        activity: Activity?,
        params: PayDetailsParams?,
        skuInfo: ProductSkuInfo?,
        channel: PayChannelTypeBean,
        eventBean: ADPurchaseEventParamsBean,
        trace: PaymentLogTrace?,
        callback: LegacyPaymentCallback<Any>?
    ) {
        activity ?: return
        LocalCacheManager.setLastUserSelectedPayType(channel.channelName)
        val orderParams = ScanQRCodeCheckPayParams(
            TDSGlobalPaymentComponent.buildCheckPayParams(params, skuInfo, channel), channel.subChannelCode
        )
        activity.showLoading()
        PaymentApiManager.createOrder(orderParams, trace)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<Response<CheckPayResult>> {
                override fun onSuccess(response: Response<CheckPayResult>) {
                    LoadingManager.dismissLoading()
                    val order = response.body()
                    if (order?.payUrl.isNullOrEmpty() || order?.tradeNo.isNullOrEmpty()) {
                        callback?.onPaymentCallbackReal(LegacyPaymentResult(PaymentResponseCode.ORDER_ERROR, "scan order has no pay url"), null)
                        return
                    }
                    ScanQRCodePayDialog.newInstance(order!!, skuInfo, eventBean, callback)
                        .show(activity.fragmentManager, ScanQRCodePayDialog.TAG)
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    LoadingManager.dismissLoading()
                    callback?.onPaymentCallbackReal(LegacyPaymentResult(PaymentResponseCode.ORDER_ERROR, xdgError.message), null)
                }
            }))
    }

    /**
     * Follows an order's status every POLL_INTERVAL_MS on the main thread until onEnd has been
     * told PAID, CLOSED or EXPIRED, or the returned stop is called. A failed query is tried again.
     */
    @JvmStatic
    fun followOrderStatus(order: CheckPayResult, onEnd: (ScanOrderState) -> Unit): () -> Unit {
        val handler = Handler(Looper.getMainLooper())
        val expireAt = if (order.expireSeconds > 0) SystemClock.elapsedRealtime() + order.expireSeconds * 1000 else 0L
        var stopped = false
        lateinit var poll: Runnable
        poll = Runnable {
            PaymentApiManager.queryOrderStatus(order.tradeNo.orEmpty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<OrderStatusData> {
                    override fun onSuccess(data: OrderStatusData) = next(data.status)

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) = next(OrderStatus.STATUS_CREATED)

                    fun next(status: Int) {
                        if (stopped) return
                        val state = scanOrderState(status, SystemClock.elapsedRealtime(), expireAt)
                        if (state == ScanOrderState.WAITING) {
                            handler.postDelayed(poll, POLL_INTERVAL_MS)
                        } else {
                            stopped = true
                            onEnd(state)
                        }
                    }
                }))
        }
        handler.postDelayed(poll, POLL_INTERVAL_MS)
        return {
            stopped = true
            handler.removeCallbacks(poll)
        }
    }
}

/*
 * App pay through the Alipay app: the created order's string goes to the Alipay SDK, which answers
 * when the player is back; a paid answer is sent to the server as the pay certificate, and the
 * server's verdict decides the result.
 */
package com.xd.sdk.payment.impl.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.xd.intl.payment.constant.Constants
import com.xd.intl.payment.constant.Constants.PaymentResponseCode
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.impl.CNNativePayTask
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import io.reactivex.Single

/**
 * Runs the Alipay step of a pay-app checkout as one Single, which TDSGlobalPaymentComponent chains
 * after the order is created. The SDK's result map decides the outcome, and only the paid status
 * goes back to the server, whose answer gives OK or ERROR.
 */
class AlipayTaskImpl : CNNativePayTask() {

    /**
     * The checkout saves the channel name "Alipay" as the last chosen pay type.
     */
    override val channel = PayChannelTypeBean(Constants.PayChannelType.CHANNEL_TYPE_ALIPAY, "Alipay", "")

    /**
     * payV2 blocks until Alipay answers, so it sits in fromCallable and runs on the subscribing
     * scheduler. Status 9000 uploads the order's tradeNo and the SDK's result string. 6001 maps to
     * USER_CANCEL, 8000 and 6004 to PURCHASE_PROCESSING, 6002 to NETWORK_ERROR, and any other
     * status to ERROR, each with Alipay's memo.
     */
    override fun pay(activity: Activity, order: CheckPayResult, trace: PaymentLogTrace?): Single<LegacyPaymentResult> =
        Single.fromCallable { PayTask(activity).payV2(order.payInfo?.get("orderStr").orEmpty(), true) }
            .flatMap { answer ->
                when (answer["resultStatus"]) {
                    "9000" -> PaymentApiManager.uploadPayCertificate(
                        UploadCertificateParams(
                            XDConfigManager.getInstance().xdConfig?.appId.orEmpty(),
                            purchaseEventParametersBean?.productID.orEmpty(),
                            order.tradeNo.orEmpty(),
                            "",
                            answer["result"].orEmpty()
                        ), trace
                    ).map {
                        // If the upload request itself fails, the Single errors instead, and the
                        // checkout reports ORDER_ERROR.
                        if (it.isSuccess) LegacyPaymentResult(PaymentResponseCode.OK, "paid")
                        else LegacyPaymentResult(PaymentResponseCode.ERROR, "pay certificate refused")
                    }
                    "6001" -> Single.just(LegacyPaymentResult(PaymentResponseCode.USER_CANCEL, answer["memo"]))
                    "8000", "6004" -> Single.just(LegacyPaymentResult(PaymentResponseCode.PURCHASE_PROCESSING, answer["memo"]))
                    "6002" -> Single.just(LegacyPaymentResult(PaymentResponseCode.NETWORK_ERROR, answer["memo"]))
                    else -> Single.just(LegacyPaymentResult(PaymentResponseCode.ERROR, answer["memo"]))
                }
            }
}

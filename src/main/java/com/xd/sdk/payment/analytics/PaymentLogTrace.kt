/*
 * Carries the analytics fields for one payment attempt and can pass between Android components as
 * a Parcelable. A random UUID becomes eventSessionId unless one is supplied. The companion
 * factories fix the platform, type and channel strings for each payment flow. tradeNo and
 * bankTradeNo start empty, are filled in later, and are volatile so that writes from one thread
 * are visible to readers on another.
 */
package com.xd.sdk.payment.analytics

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class PaymentLogTrace(
    val eventSessionId: String = UUID.randomUUID().toString(),
    val productId: String,
    var paymentPlatform: String,
    var paymentType: String,
    var paymentChannel: String,
) : Parcelable {

    // tradeNo 和 bankTradeNo 加上 @Volatile 注解，保证多线程下的可见性

    @Volatile
    var tradeNo: String = ""

    @Volatile
    var bankTradeNo: String = ""

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other assigns values to the wrong fields. A null session id gets a fresh UUID, and other
     * nulls become empty strings.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: UUID.randomUUID().toString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
    ) {
        // The two mutable ids are written after the constructor fields, so they are read here,
        // after the primary constructor has run.
        tradeNo = parcel.readString() ?: ""
        bankTradeNo = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventSessionId)
        dest.writeString(productId)
        dest.writeString(paymentPlatform)
        dest.writeString(paymentType)
        dest.writeString(paymentChannel)
        dest.writeString(tradeNo)
        dest.writeString(bankTradeNo)
    }

    /**
     * Returns 0 because no file descriptors are among the written contents.
     */
    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentLogTrace> = object : Parcelable.Creator<PaymentLogTrace> {
            override fun createFromParcel(parcel: Parcel): PaymentLogTrace {
                return PaymentLogTrace(parcel)
            }

            override fun newArray(size: Int): Array<PaymentLogTrace?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun google(productId: String) = PaymentLogTrace(
            paymentPlatform = "Google",
            paymentType = "Google",
            paymentChannel = "Google",
            productId = productId
        )

        @JvmStatic
        fun web(productId: String) = PaymentLogTrace(
            paymentPlatform = "Web",
            paymentType = "",
            paymentChannel = "",
            productId = productId
        )

        @JvmStatic
        fun nativePay(productId: String) = PaymentLogTrace(
            paymentPlatform = "NativePay",
            paymentType = "",
            paymentChannel = "",
            productId = productId
        )

        /**
         * 谷歌补款订单
         */
        @JvmStatic
        fun googleRestore(productId: String) = PaymentLogTrace(
            paymentPlatform = "Google",
            paymentType = "Google_restore",
            paymentChannel = "Google",
            productId = productId
        )

        /**
         * 谷歌pending
         */
        @JvmStatic
        fun googlePending(productId: String) = PaymentLogTrace(
            paymentPlatform = "Google",
            paymentType = "Google_pending",
            paymentChannel = "Google",
            productId = productId
        )

        /**
         * 谷歌重试
         */
        @JvmStatic
        fun googleRepay(productId: String) = PaymentLogTrace(
            paymentPlatform = "Google",
            paymentType = "Google_repay",
            paymentChannel = "Google",
            productId = productId
        )

        /**
         * 谷歌未知订单
         */
        @JvmStatic
        fun googleUnexpected(productId: String) = PaymentLogTrace(
            paymentPlatform = "Google",
            paymentType = "Google_unexpected",
            paymentChannel = "Google",
            productId = productId
        )
    }
}

/*
 * Builds the payment server's Retrofit service against the region's payment host, as the host
 * replacement from the config maps it.
 */
package com.xd.sdk.payment.utils

import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.payment.service.PaymentApi
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal fun createPaymentApi(): PaymentApi =
    Retrofit.Builder()
        .baseUrl(HostManager.getReplacedHost(ApiEndpoint.getByRegionType(ApiEndpoint.PAYMENT)) + "/")
        .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(PaymentApi::class.java)

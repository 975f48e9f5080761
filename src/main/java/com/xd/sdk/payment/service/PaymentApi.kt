/*
 * The payment server's calls, as a Retrofit service with RxJava 2 results.
 */
package com.xd.sdk.payment.service

import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.data.dto.response.RepayOrdersResponse
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.OrderStatusData
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Declares each payment server endpoint as a Retrofit method that returns an RxJava 2 Single;
 * createPaymentApi builds the implementation.
 */
interface PaymentApi {
    /**
     * Uses the same endpoint as createInternalOrder, but wrapped in Response, so an HTTP error
     * arrives as a response for the caller to inspect; the scan route then checks the body for a
     * pay URL and a trade number.
     */
    @POST("/trade/v1/client/createOrder")
    fun createScanQRCodeOrder(@Body params: ScanQRCodeCheckPayParams): Single<Response<CheckPayResult>>

    /**
     * Returns the body alone, so with the RxJava 2 adapter a non-2xx reply fails the Single.
     */
    @POST("/trade/v1/client/createOrder")
    fun createInternalOrder(@Body params: CheckPayParams): Single<CheckPayResult>

    /**
     * Both ids go into the path.
     */
    @GET("/order/v1/web/{appId}/{tradeNo}")
    fun queryScanQRCodeOrderStatus(@Path("appId") appId: String, @Path("tradeNo") tradeNo: String): Single<OrderStatusData>

    /**
     * All SKU ids travel in the single skus value; Retrofit leaves out a query parameter whose
     * value is null, so a null region is not sent.
     */
    @GET("/payment/product/v1/query/game/skus")
    fun queryGameProductSkuInfo(@Query("skus") skus: String, @Query("region") region: String?): Single<List<ProductSkuInfo>>

    @GET("/payment/product/v2/query/game/skus")
    fun queryGameProductSkuInfoV2(@Query("skus") skus: String): Single<List<ProductSkuInfo>>

    @GET("/order/v1/user/repayOrders")
    fun fetchRepayOrders(@Query("userId") userId: String): Single<RepayOrdersResponse>

    @POST("/payment/v1/channel/preCheck")
    fun channelPreCheck(@Body params: ChannelPreCheckParams): Single<ChannelPreCheckConfig>

    /**
     * Carries the pay SDK's result as the pay certificate; the Alipay task reads isSuccess from
     * the reply.
     */
    @POST("/callback/v1/client/pay/notify")
    fun uploadPayCertificate(@Body params: UploadCertificateParams): Single<SubmitOrderResult>

    @POST("/payment/v1/google/thirdParty/check")
    fun checkGoogleThirdPartyStatus(@Body params: CheckGoogleThirdPartyParams): Single<GoogleThirdPartyConfig>
}

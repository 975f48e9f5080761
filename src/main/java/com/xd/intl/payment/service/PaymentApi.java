/*
 * Declares the Retrofit HTTP endpoints of the payment flow, each returning an RxJava Observable.
 * They cover order creation, payment-certificate upload, order and scan-code status queries,
 * product SKU lookup and the refund list. Three methods post to the same order-creation path and
 * differ in their body type. The QR-code variant also returns the full Response, so callers can
 * read the HTTP status and headers instead of only the parsed body.
 */
package com.xd.intl.payment.service;

import com.xd.intl.payment.entities.CheckPayParams;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayOrderParams;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.OrderStatusData;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams;
import com.xd.intl.payment.entities.SubmitOrderParams;
import com.xd.intl.payment.entities.SubmitOrderResult;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PaymentApi {
    // 创建交易订单
    @POST("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInlineWebPayOrder(@Body InlineWebPayOrderParams inlineWebPayOrderParams);

    // 创建交易订单
    @POST("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInternalOrder(@Body CheckPayParams checkPayParams);

    // 创建交易订单
    @POST("/trade/v1/client/createOrder")
    Observable<Response<CheckPayResult>> createScanQRCodeOrder(@Body ScanQRCodeCheckPayParams checkPayParams);

    // 关键步骤：校验凭证，并将支付凭证提交到服务器
    @POST("/callback/v1/client/pay/notify")
    Observable<SubmitOrderResult> uploadPayCertificate(@Body SubmitOrderParams submitOrderParams);

    // 查询订单状态
    @GET("/order/v1/user/order")
    Observable<InlineWebPayResultInfo> queryOrderStatus(@Query("tradeNo") String outTradeNo);

    // 查询内购品信息
    @GET("/payment/product/v1/query/game/skus")
    Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(@Query("skus") String skus,
                                                             @Query("region") String region);

    // 查询退款订单列表
    @GET("/order/v1/user/repayOrders")
    Observable<RefundDetailsWrapper> fetchRefundList(@Query("userId") String userId);

    // 扫码查询订单状态
    @GET("/order/v1/web/{appId}/{tradeNo}")
    Observable<OrderStatusData> queryScanQRCodeOrderStatus(@Path("appId") String appId,
                                                           @Path("tradeNo") String tradeNo);
}

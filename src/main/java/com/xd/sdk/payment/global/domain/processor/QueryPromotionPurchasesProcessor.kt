/*
 * Reads the store's purchases for one product type, keeps the purchased entries that carry no
 * order ID, and hands them to the callback as pending-purchase objects. The work is one RxJava
 * Single chain started from billingRepository. The filter and the conversion both run in map steps
 * before ioToMain, so the callback gets either the finished list or a single error. No state is
 * kept between calls, and each call to process starts its own query.
 */
package com.xd.sdk.payment.global.domain.processor

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.global.data.repository.BillingRepository
import io.reactivex.observers.DisposableSingleObserver

/**
 * 查询活动购买列表流程处理器
 * 
 * 处理查询应用商店活动购买列表的业务逻辑
 * 
 * 流程：
 * 1. 从Google Play查询购买列表
 * 2. 保留已购买且没有订单号的购买
 * 3. 转换为XDGPendingPurchase列表
 * 4. 通过回调返回结果
 * 
 * @param billingRepository 计费仓库
 */
class QueryPromotionPurchasesProcessor(
    private val billingRepository: BillingRepository
) {

    /**
     * 处理查询活动购买列表请求
     * 
     * @param productType 商品类型
     * @param callback 结果回调
     */
    fun process(
        productType: String,
        callback: PaymentResultCallback<in List<XDGPendingPurchase>>
    ) {
        // 1. 从Google Play查询购买列表
        billingRepository.queryPurchasesAsync(productType)
            .map { allPurchases ->
                // 2. 保留已购买（purchaseState == 1）且没有订单号的购买
                allPurchases.filter { purchase ->
                    purchase.purchaseState == 1 &&
                            purchase.orderId.isNullOrEmpty()
                }
            }
            .map { unfinishedPurchases ->
                // 3. 转换为PendingPurchase列表
                unfinishedPurchases.toPendingPurchases()
            }
            // 4. 切换到主线程返回结果
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<List<XDGPendingPurchase>>() {
                // An empty list still counts as success, for example when every purchase already
                // has an order ID, so callers must handle zero items.
                override fun onSuccess(promotionPurchases: List<XDGPendingPurchase>) {
                    callback.onSuccess(promotionPurchases)
                }

                override fun onError(throwable: Throwable) {
                    // A null throwable message is replaced with "unknown error", so the text never
                    // ends in "null".
                    val errorMessage = "获取促销购买列表失败: ${throwable.message ?: "unknown error"}"
                    XDLogger.e("queryPromotionPurchases error: $errorMessage")
                    // Any failure, whether in the query, the filter or the conversion, is reported
                    // with the same code 60001.
                    callback.onError(XDGError(60001, errorMessage))
                }
            })
    }
}

/*
 * Fetches the platform's repay-order list and reduces each entry to its order ID, goods ID and
 * quantity. If any orders remain, a dialog lets the user work through them. The callback gets
 * success with Unit when the list is empty or when the dialog reports completion or no orders. It
 * gets error code 60001 when the fetch fails or the dialog reports an error. The activity is
 * captured and used only after the fetch returns, so it must still be able to host a dialog at
 * that point.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.global.data.repository.RepayOrderRepository
import com.xd.sdk.payment.global.model.RepayOrderItem
import com.xd.sdk.payment.global.model.RepayOrderResult
import com.xd.sdk.payment.global.ui.repay.RepayOrderDialogFragment
import io.reactivex.observers.DisposableSingleObserver

/**
 * 查询补单列表 + 补单流程处理器
 *
 * 处理查询平台补单列表并执行补单操作的业务逻辑
 *
 * @param repayOrderRepository 补单订单仓库
 */
class QueryRepayOrdersProcessor(
    private val repayOrderRepository: RepayOrderRepository
) {

    /**
     * 处理查询补单列表 + 弹窗选择补单流程
     *
     * @param activity Activity上下文
     * @param callback 结果回调
     */
    fun process(
        activity: Activity,
        callback: PaymentResultCallback<Any>
    ) {
        // The mapping runs before ioToMain, so the observer receives only the three fields the
        // dialog needs.
        repayOrderRepository.fetchRefundList()
            .map { result ->
                result.map { repayOrder ->
                    RepayOrderItem(
                        xdOrderId = repayOrder.getXdOrderId(),
                        xdGoodsId = repayOrder.getXdGoodsId(),
                        quantity = repayOrder.getQuantity()
                    )
                }
            }
            .ioToMain()
            .subscribe(object : DisposableSingleObserver<List<RepayOrderItem>>() {
                override fun onSuccess(data: List<RepayOrderItem>) {
                    // An empty list skips the dialog and is reported as plain success, the same
                    // result as a completed repay.
                    if (data.isEmpty()) {
                        callback.onSuccess(Unit)
                        return
                    }
                    // 显示补单弹窗
                    RepayOrderDialogFragment.show(activity, data) { result ->
                        when (result) {
                            is RepayOrderResult.RepayComplete -> {
                                // Success here fires from the dialog's result lambda, so the
                                // caller of process hears nothing until the user finishes with the
                                // dialog.
                                callback.onSuccess(Unit)
                            }
                            is RepayOrderResult.NoRepayOrders -> {
                                // A dialog that finds no repay orders is also treated as success,
                                // not as an error.
                                callback.onSuccess(Unit)
                            }
                            is RepayOrderResult.Error -> {
                                // Dialog errors reuse code 60001 and carry the dialog's own
                                // message, so the code alone does not separate them from fetch
                                // failures.
                                callback.onError(XDGError(60001, result.message))
                            }
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    XDLogger.e("queryRepayOrders error: ${throwable.message}")
                    // The log line may print "null", but the error passed to the callback always
                    // gets fallback text.
                    callback.onError(XDGError(60001, throwable.message ?: "query repay orders error"))
                }
            })
    }
}

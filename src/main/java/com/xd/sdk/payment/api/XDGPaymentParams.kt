/*
 * Collects the parameters for starting a payment, including an optional pending purchase token,
 * and turns them into an immutable value whose fields are never null. The Builder accepts nullable
 * values through chained setters that each return the same builder. build() replaces every missing
 * string with an empty one. When no game order id is given, build() generates a random UUID
 * string, so every built instance carries a non-empty order id.
 */
package com.xd.sdk.payment.api

import java.util.UUID

/**
 * Only the Builder can create instances, and it always passes every argument, so these defaults
 * are not used by build().
 */
class XDGPaymentParams private constructor(
    val gameOrderId: String = "", //游戏订单号
    val productId: String = "", //商品id
    val roleId: String = "", //角色id
    val serverId: String = "", //服务器id
    val ext: String = "", //扩展参数
    val pendingPurchaseToken: String = "" //待支付订单凭证（购买令牌）
) {

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        private var gameOrderId: String? = null
        private var productId: String? = null
        private var productName: String? = null
        private var payAmount: Double = 0.0
        private var roleId: String? = null
        private var serverId: String? = null
        private var ext: String? = null
        /**
         * Left null unless set; build() turns null into an empty string.
         */
        private var pendingPurchaseToken: String? = null

        fun setGameOrderId(orderId: String?): Builder {
            gameOrderId = orderId
            return this
        }

        fun setProductId(productId: String?): Builder {
            this.productId = productId
            return this
        }

        fun setProductName(productName: String?): Builder {
            this.productName = productName
            return this
        }

        fun setPayAmount(payAmount: Double): Builder {
            this.payAmount = payAmount
            return this
        }

        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        fun setExt(ext: String?): Builder {
            this.ext = ext
            return this
        }

        fun setPendingPurchaseToken(pendingPurchaseToken: String?): Builder {
            this.pendingPurchaseToken = pendingPurchaseToken
            return this
        }

        fun build(): XDGPaymentParams {
            // A null or empty id, for example "", is replaced by a fresh 36-character UUID string.
            // Each build() call without an id produces a different UUID, so two builds from the
            // same builder get different order ids.
            var orderId = gameOrderId
            if (orderId.isNullOrEmpty()) {
                orderId = UUID.randomUUID().toString()
            }
            return XDGPaymentParams(
                gameOrderId = orderId!!,
                productId = productId.orEmpty(),
                roleId = roleId.orEmpty(),
                serverId = serverId.orEmpty(),
                ext = ext.orEmpty(),
                pendingPurchaseToken = pendingPurchaseToken.orEmpty()
            )
        }
    }
}

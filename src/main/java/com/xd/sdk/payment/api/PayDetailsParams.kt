/*
 * Holds the details of a single payment as an immutable, Serializable value: order, product,
 * amount, role, server and extra data. Callers get a Builder from newBuilder(), call its chained
 * setters in any order, then call build(). build() copies the builder's current fields into a new
 * instance through the private constructor. No value is checked, so unset strings stay null and
 * the amount stays 0.0.
 */
package com.xd.sdk.payment.api

import java.io.Serializable

class PayDetailsParams private constructor(
    val gameOrderId: String?, //游戏订单号
    val productId: String?, //商品id
    val productName: String?, //商品名称
    val payAmount: Double, //支付金额
    val roleId: String?, //角色id
    val serverId: String?, //服务器id
    val ext: String?      //扩展参数
) : Serializable {

    /**
     * Copies each builder field into a val, so changing the builder afterwards does not alter an
     * instance already built.
     */
    private constructor(builder: Builder) : this(
        gameOrderId = builder.gameOrderId,
        productId = builder.productId,
        productName = builder.productName,
        payAmount = builder.payAmount,
        roleId = builder.roleId,
        serverId = builder.serverId,
        ext = builder.ext
    )

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder {
        internal var gameOrderId: String? = null
        internal var productId: String? = null
        internal var productName: String? = null
        /**
         * Stays 0.0 when setPayAmount is never called.
         */
        internal var payAmount: Double = 0.0
        internal var roleId: String? = null
        internal var serverId: String? = null
        internal var ext: String? = null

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

        /**
         * Can be called more than once; each call makes a new instance reflecting the builder's
         * state at that moment.
         */
        fun build(): PayDetailsParams {
            return PayDetailsParams(this)
        }
    }
}

/*
 * An order's status on the server, on the Constants.OrderStatus STATUS_ scale.
 */
package com.xd.sdk.payment.entities

data class OrderStatusData(val status: Int = 1)

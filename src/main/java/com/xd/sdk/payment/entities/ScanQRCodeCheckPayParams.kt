/*
 * Copies all ten fields of a base CheckPayParams and adds the sub-channel code.
 */
package com.xd.sdk.payment.entities

class ScanQRCodeCheckPayParams(
    base: CheckPayParams,
    val subChannelCode: String
) : CheckPayParams(
    base.appId, base.userId, base.gameOrderId, base.productId, base.roleId, base.serverId,
    base.ext, base.price, base.channelType, base.platform
)

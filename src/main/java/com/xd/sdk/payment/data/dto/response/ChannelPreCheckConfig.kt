/*
 * The pre-check's answer: a page the player must see first, or no url to pay straight on.
 */
package com.xd.sdk.payment.data.dto.response

data class ChannelPreCheckConfig(val url: String? = null)

data class GoogleThirdPartyConfig(val url: String? = null)

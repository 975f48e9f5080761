/*
 * The account server's answer to a token refresh: whether it issued a new token, and that token.
 */
package com.xd.intl.account.entity

import com.xd.sdk.common.bean.XDAccessToken

class RefreshToken(val isUpdated: Boolean = false, val token: XDAccessToken? = null)

package com.xd.sdk.common.net

import com.xd.sdk.common.base.XDGError

/**
 * A failed request: the HTTP status, the server's own code (bizCode, 0 when it sent none), its
 * message and its detail.
 */
class NetworkError(
    val httpCode: Int,
    val bizCode: Int,
    val errorMsg: String?,
    val detail: String = ""
) : Exception(errorMsg)

/** The server's code when it sent one, else the HTTP status. */
fun convert2XDGError(error: NetworkError): XDGError =
    XDGError(if (error.bizCode != 0) error.bizCode else error.httpCode, error.errorMsg, error.detail)

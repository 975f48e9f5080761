/*
 * Why an authorization step of a login failed: the player cancelled it, or the third party (or a
 * compliance check) refused it with a message.
 */
package com.xd.sdk.account.v2.domain.model

sealed class LoginException(message: String) : Exception(message) {
    class CancelException : LoginException("login cancelled")
    class ThirdPartyAuthException(message: String) : LoginException(message)
}

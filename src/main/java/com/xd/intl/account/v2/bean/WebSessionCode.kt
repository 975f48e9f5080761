package com.xd.intl.account.v2.bean

/** A one-time code that lets an account page open the logged-in player's session. */
data class WebSessionCode(val code: String?)

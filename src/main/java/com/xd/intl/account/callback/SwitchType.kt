/*
 * Where the phone one-key sign-in hands the player when they choose another way to sign in.
 */
package com.xd.intl.account.callback

sealed class SwitchType(val type: String) {
    object Switch2Phone : SwitchType("phone")
    object Switch2Email : SwitchType("email")

    override fun toString(): String = type
}

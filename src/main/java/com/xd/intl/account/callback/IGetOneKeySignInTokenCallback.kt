/*
 * The answer of the phone one-key sign-in: a partner token, a cancel, or a switch to another way.
 */
package com.xd.intl.account.callback

interface IGetOneKeySignInTokenCallback {
    fun onTokenResult(partnerAccessToken: String?, extras: String?, permissionsArray: Array<String?>?)

    fun onLoginCancel()

    fun onLoginSwitch(switchType: SwitchType)
}

/*
 * The dialogs for login errors the player has to answer: an account in its deletion cooling-off
 * period (cancel the login, or go on and keep the account) and an account that cannot log in
 * (the server's reason; closing it cancels the login).
 */
package com.xd.intl.account.utils

import android.app.Activity
import com.xd.intl.account.R
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.widget.XDCommonDialog

object ErrorHandler {

    fun handleCancellationCoolingOffPeriodError(
        activity: Activity?,
        error: NetworkError,
        actionCancel: () -> Unit,
        actionOK: () -> Unit
    ) {
        val fm = activity?.fragmentManager ?: return actionCancel()
        XDCommonDialog.newInstance(
            title = activity.getString(R.string.xdg_account_cooling_off_title),
            content = error.errorMsg,
            isLeftBtn = true,
            leftBtnAction = actionCancel,
            rightBtnContent = activity.getString(R.string.xdg_account_cooling_off_continue),
            rightBtnAction = actionOK
        ).show(fm, "XDCommonDialog")
    }

    fun handleAccountError(
        activity: Activity?,
        error: NetworkError,
        actionOK: () -> Unit,
        actionCancel: () -> Unit
    ) {
        val fm = activity?.fragmentManager ?: return actionCancel()
        XDCommonDialog.newInstance(
            title = activity.getString(R.string.xdg_account_error_title),
            content = "${error.errorMsg ?: ""}<br/>${activity.getString(R.string.xdg_login_contact_customer_service_tips)}",
            rightBtnAction = actionOK,
            dismissCallback = actionCancel
        ).show(fm, "XDCommonDialog")
    }
}

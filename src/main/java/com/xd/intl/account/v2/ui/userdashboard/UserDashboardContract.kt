/*
 * The dashboard's one action, loading data, and its states: a loading flag, a web-session code, or
 * an error.
 */
package com.xd.intl.account.v2.ui.userdashboard

sealed class UserDashboardAction {
    object LoadData : UserDashboardAction()
}

sealed class UserDashboardViewState {
    data class Loading(val isLoading: Boolean) : UserDashboardViewState()
    data class LoadTokenSessionWeb(val authCode: String?) : UserDashboardViewState()
    data class Error(val errorMsg: String?) : UserDashboardViewState()
}

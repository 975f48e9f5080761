/*
 * Holds the dashboard's state stream and the request that feeds it. onAction maps LoadData to
 * applyCode, which asks for a code with the "userinfo" scope. The request's start, end and outcome
 * are turned into Loading, LoadTokenSessionWeb or Error states and pushed into a BehaviorSubject.
 * The activity reads that subject through viewStateSubject and calls clear when it is destroyed.
 */
package com.xd.intl.account.v2.ui.userdashboard

import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.bean.WebSessionCode
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * 用户信息仪表盘页面数据模型
 */
class UserDashboardViewModel {

    companion object {
        private const val SCOPE = "userinfo"
    }

    private val _viewStateSubject = BehaviorSubject.create<UserDashboardViewState>()
    /**
     * hide() lets callers observe but not emit, and a new subscriber first receives the latest
     * state held by the BehaviorSubject.
     */
    val viewStateSubject = _viewStateSubject.hide()

    private val _disposable = CompositeDisposable()

    /**
     * Each call adds a new subscription to _disposable, which clear() disposes.
     */
    fun onAction(action: UserDashboardAction) {
        this._disposable.add(
            Observable.just(action)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { action ->
                    when (action) {
                        is UserDashboardAction.LoadData -> {
                            applyCode()
                        }
                    }
                })
    }

    fun clear() {
        this._disposable.clear()
    }

    /**
     * Loading(true) is emitted on subscribe and Loading(false) in doFinally, so the indicator
     * turns off after both success and failure.
     */
    private fun applyCode() {
        AccountApiManager.applyCode(SCOPE)
            .doOnSubscribe { renderViewState(UserDashboardViewState.Loading(true)) }
            .doFinally { renderViewState(UserDashboardViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<WebSessionCode>() {
                override fun onRequestSuccess(data: WebSessionCode) {
                    renderViewState(UserDashboardViewState.LoadTokenSessionWeb(data.code))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    // Only the message is passed on; a null message lets the activity fall back to
                    // its generic network-error text.
                    renderViewState(UserDashboardViewState.Error(errorMsg = networkError.errorMsg))
                }
            })
    }

    private fun renderViewState(viewState: UserDashboardViewState) {
        _viewStateSubject.onNext(viewState)
    }
}

/*
 * A headless fragment that runs one authorization task while it is attached and reports its
 * outcome once through AuthCallback, then removes itself. A failure that is no LoginException is
 * reported as a ThirdPartyAuthException with its message.
 */
package com.xd.intl.account.v2.ui

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.sdk.account.v2.domain.model.LoginException
import io.reactivex.disposables.Disposable

@Suppress("DEPRECATION")
class AuthFragment : Fragment() {

    interface AuthCallback {
        fun onAuthSuccess(unionToken: UnionToken)

        fun onAuthError(exception: LoginException)
    }

    /**
     * The task and callback are set only through newInstance. A fragment that the system recreates
     * has neither, so it removes itself at once in onCreate.
     */
    private var authTask: AuthTask? = null
    private var authCallback: AuthCallback? = null
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val task = authTask ?: return finish()
        // The subscription is disposed in onDestroy, so an outcome that arrives after that is not
        // delivered.
        disposable = task.authorize(this).subscribe({ token ->
            authCallback?.onAuthSuccess(token)
            finish()
        }, { error ->
            authCallback?.onAuthError(
                error as? LoginException ?: LoginException.ThirdPartyAuthException(error.message ?: "unknown error")
            )
            finish()
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results come to this fragment because the task starts its screens from it, and they are
        // forwarded so the task can read them.
        authTask?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun finish() {
        // Clearing the callback keeps the outcome from reaching the caller more than once.
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        authCallback = null
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        fun newInstance(authTask: AuthTask, callback: AuthCallback) = AuthFragment().also {
            it.authTask = authTask
            it.authCallback = callback
        }
    }
}

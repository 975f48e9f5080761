/*
 * One third-party authorization: it runs from a fragment of the login screen and ends in the
 * union token the account server logs the player in with.
 */
package com.xd.intl.account.v2.base

import android.app.Fragment
import android.content.Intent
import com.xd.intl.account.v2.domain.model.UnionToken
import io.reactivex.Single

interface AuthTask {
    fun authorize(fragment: Fragment): Single<UnionToken>

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

/*
 * Login by one-time code: a screen asks for the address, sends the code there, then verifies the
 * code the player types. A verified code logs the player in with the token the server answers;
 * a wrong code or a failed send is shown on the screen, which stays open for another try;
 * closing the screen cancels the login.
 */
package com.xd.intl.account.v2.domain.otp

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.xd.intl.account.R
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.ui.otp.OtpType
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.ioToMain
import io.reactivex.Single
import io.reactivex.SingleEmitter

class OtpLoginImpl(private val otpType: OtpType) : OtpTask<XDAccessToken> {

    /**
     * The block runs on each subscription, so every subscriber opens its own screen. It is built
     * on the UI thread because the caller may subscribe from any thread. The Single ends with the
     * token or with a CancelException.
     */
    override fun process(activity: Activity): Single<XDAccessToken> = Single.create { emitter ->
        activity.runOnUiThread { showScreen(activity, emitter) }
    }

    private fun showScreen(activity: Activity, emitter: SingleEmitter<XDAccessToken>) {
        val view = View.inflate(activity, R.layout.xdg_otp_dialog, null)
        val dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
        }
        // The !! makes a layout that lacks one of these ids fail here with a NullPointerException.
        val address = view.findViewById<EditText>(R.id.et_otp_address)!!
        val code = view.findViewById<EditText>(R.id.et_otp_code)!!
        val tips = view.findViewById<TextView>(R.id.tv_otp_tips)!!
        view.findViewById<TextView>(R.id.tv_otp_title)!!.setText(otpType.titleRes)
        address.setHint(otpType.hintRes)
        address.inputType = otpType.inputType
        view.findViewById<View>(R.id.tv_send_code)!!.setOnClickListener {
            val to = address.text.toString().trim()
            // An address that fails the type's check only shows the type's invalid text and sends
            // no request. After a send, success shows the tips with the address and failure shows
            // the server's message. The screen stays open either way.
            if (!otpType.isValidAddress(to)) return@setOnClickListener tips.setText(otpType.invalidRes)
            AccountApiManager.sendCode(otpType.channel, to).toObservable().ioToMain()
                .subscribe(object : NetworkObserver<Any>() {
                    override fun onRequestSuccess(data: Any) {
                        tips.text = activity.getString(R.string.xdg_code_send_tips, to)
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        tips.text = networkError.errorMsg
                    }
                })
        }
        view.findViewById<View>(R.id.tv_verify)!!.setOnClickListener {
            val to = address.text.toString().trim()
            val typed = code.text.toString().trim()
            // Only an empty code is refused here. The address is sent as typed, without the format
            // check that the send button applies.
            if (typed.isEmpty()) return@setOnClickListener tips.setText(R.string.xdg_code_input_invalid_tips)
            AccountApiManager.loginWithCode(otpType.channel, to, typed).toObservable().ioToMain()
                .subscribe(object : NetworkObserver<XDAccessToken>() {
                    override fun onRequestSuccess(data: XDAccessToken) {
                        // The dismiss listener is cleared first. Without this, dismiss would fire
                        // tryOnError with a cancel, and the later onSuccess would be ignored. The
                        // token passed on has already been saved by loginWithCode.
                        dialog.setOnDismissListener(null)
                        dialog.dismiss()
                        emitter.onSuccess(data)
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        tips.text = networkError.errorMsg
                    }
                })
        }
        view.findViewById<View>(R.id.tv_otp_close)!!.setOnClickListener { dialog.dismiss() }
        // Any other dismissal, by the close button or otherwise, ends the Single with a cancel.
        // tryOnError does nothing once the Single has ended or been disposed.
        dialog.setOnDismissListener { emitter.tryOnError(LoginException.CancelException()) }
        dialog.show()
    }
}

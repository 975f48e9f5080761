/*
 * The kinds of one-time-code screens: where the code is sent (email or phone), with the texts the
 * screen shows and the check an address must pass.
 */
package com.xd.intl.account.v2.ui.otp

import android.text.InputType
import android.util.Patterns
import com.xd.intl.account.R

sealed class OtpType(
    /** The channel the server sends the code over. */
    val channel: String,
    val titleRes: Int,
    val hintRes: Int,
    val invalidRes: Int,
    val inputType: Int,
) {
    abstract fun isValidAddress(address: String): Boolean
}

sealed class EmailOtpType : OtpType(
    "email", R.string.xdg_email_login_title, R.string.xdg_email_input_hint,
    R.string.xdg_email_input_invalid_tips, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
) {
    override fun isValidAddress(address: String) = Patterns.EMAIL_ADDRESS.matcher(address).matches()

    object Login : EmailOtpType()
}

sealed class PhoneOtpType : OtpType(
    "phone", R.string.xdg_phone_login_title, R.string.xdg_phone_input_hint,
    R.string.xdg_phone_input_invalid_tips, InputType.TYPE_CLASS_PHONE
) {
    override fun isValidAddress(address: String) = address.matches(Regex("\\+?[0-9]{6,15}"))

    object Login : PhoneOtpType()
}

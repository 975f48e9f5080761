/*
 * Signs a user in through TapTap and reports the outcome to the AuthorizationCallback held by the
 * base task. In the CN region it first sets the LoginManager pre-approved flag and clears the
 * TapTap web auth cookies. If TapTap is installed, or the Ali phone-auth service reports its
 * environment unavailable, a confirm dialog comes before the TapTap login. Otherwise a callback is
 * registered so that a failed TapTap client login falls back to Ali one-key sign-in, and that
 * result is passed on to TapPhoneLoginManager's web login. Outside CN, or after registering that
 * fallback, TapTap login starts at once with the configured permissions.
 */
package com.xd.intl.account.impl;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.LoginManager;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.TapPhoneLoginManager;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.utils.TapGameUtil;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback;
import com.xd.intl.account.callback.SwitchType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.ui.TapTapSignInConfirmActivity;
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment;
import com.xd.intl.account.utils.TapOneKeySignInHelper;
import com.xd.intl.account.utils.TapSignInConfirmManager;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.ArrayList;

/**
 * Function: TapTap信息本地登录实现
 */
public class TapTapSignInImpl extends AbstractSignInTask {

    public TapTapSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        // Without an attached Activity there is nothing to host the dialog or the TapTap launch,
        // so login does nothing past the base call.
        super.login();

        if (mFragment != null && mFragment.getActivity() != null) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                // 国内 TapTap/阿里云融合登录

                // 设置预登录参数，必须参数
                LoginManager.getInstance().setPreApproved(true);

                // 清除cookie，防止cookie失败
                TapOneKeySignInHelper.clearTapWebAuthCookie();

                // 判断是否安装TapTap，未安装TapTap并且阿里云认证环境是可用的，走阿里云
                if (TapGameUtil.isTapTapInstalled(mFragment.getActivity())
                        || !isAliPhoneAuthEnvAvailable()) {
                    // Confirming hands the chosen permissions to startTapLogin. Cancelling reports
                    // the cancel and clears the pre-approved flag set above, because no TapTap
                    // result handler will run to clear it.
                    TapTapSignInConfirmDialogFragment dialogFragment =
                            TapTapSignInConfirmDialogFragment.newInstance(new TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener() {
                                @Override
                                public void onOneKeySignIn(String[] permissions) {
                                    startTapLogin(permissions);
                                }

                                @Override
                                public void onSignInCancel() {
                                    if (mCallback != null) {
                                        mCallback.signInCancel(LoginEntryType.TAP_TAP);
                                    }
                                    // 设置预登录参数，必须参数
                                    LoginManager.getInstance().setPreApproved(false);
                                }
                            });

                    // Guards against adding the same fragment twice.
                    if (!dialogFragment.isAdded()) {
                        dialogFragment.show(mFragment.getActivity().getFragmentManager(), "TapTapSignInConfirmDialogFragment");
                    }
                    // Returning skips the direct login below, so in this case TapTap starts only
                    // after the user confirms in the dialog.
                    return;
                } else {
                    if (isAliPhoneAuthEnvAvailable()) {
                        // Registered before the TapTap login starts below, so a failed client
                        // login reported through TapPhoneLoginManager runs Ali one-key sign-in
                        // with the same permissions.
                        TapPhoneLoginManager.getInstance().registerClientLoginCallback2(new TapPhoneLoginManager.ClientLoginCallback2() {
                            @Override
                            public void clientLoginFail(String[] permissions) {
                                getAliPhoneAuthToken(permissions);
                            }
                        });
                    }
                }
            }
            // Reached outside CN, and in CN when TapTap is missing but Ali auth is available; the
            // permissions come from the XD configuration.
            String[] permissions = TapOneKeySignInHelper.getXDConfigTapPermissionList();
            startTapLogin(permissions);
        }
    }

    /**
     * Registers the result callback before the launch, so the handlers are in place when TapTap
     * answers. Any Throwable from the tracker call is caught and logged, so it cannot abort the
     * login flow.
     */
    private void startTapLogin(String[] permissions) {
        // Init TapTap login
        TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback());
        // Start TapTap login
        TapLoginHelper.startTapLogin(mFragment.getActivity(), permissions);
        try {
            LoginTrackerHelper.authorizationStart();
        } catch (Throwable throwable) {
            TDSLogger.e(throwable.getMessage());
        }
    }

    /**
     * 生成TapTap登录回调
     */
    private TapLoginHelper.TapLoginResultCallback generateTapLoginResultCallback() {
        // All three handlers end the same way: they unregister the TapTap callback, remove the
        // phone-login fallback callback and clear the pre-approved flag, so a later login starts
        // from a clean state.
        return new TapLoginHelper.TapLoginResultCallback() {

            @Override
            public void onLoginSuccess(AccessToken token) {
                TDSLogger.i("TDSUser login success");
                try {
                    LoginTrackerHelper.authorizationSuccess();
                } catch (Throwable throwable) {
                    TDSLogger.e(throwable.getMessage());
                }
                // A null token skips the success callback but still runs the cleanup below.
                if (mCallback != null && token != null) {
                    String grantedScopes = "";
                    // Scopes are joined with commas in the set's iteration order, so a set
                    // iterating a and then b gives "a,b". A null or empty set leaves the empty
                    // string.
                    if (token.scopeSet != null && !token.scopeSet.isEmpty()) {
                        ArrayList scopeList = new ArrayList(token.scopeSet.size());
                        scopeList.addAll(token.scopeSet);
                        StringBuilder buffer = new StringBuilder();
                        for (int i = 0; i < scopeList.size(); i++) {
                            buffer.append(scopeList.get(i));
                            if (i != scopeList.size() - 1) {
                                buffer.append(",");
                            }
                        }
                        // 授权的scopes字符串，逗号分割
                        grantedScopes = buffer.toString();
                    }

                    // The token's kid and mac_key are passed in second and third position, an
                    // empty string in fourth and the joined scopes last.
                    mCallback.signInSuccess(LoginEntryType.TAP_TAP,
                            new SignInToken(
                                    LoginEntryType.TAP_TAP.getType(),
                                    token.kid,
                                    token.mac_key,
                                    "",
                                    grantedScopes));
                }

                //register and remove callback while performing log in to Tap
                TapLoginHelper.unregisterLoginCallback();
                TapPhoneLoginManager.getInstance().removeClientLoginCallback();
                // 设置预登录参数，必须参数
                LoginManager.getInstance().setPreApproved(false);
            }

            @Override
            public void onLoginCancel() {
                TDSLogger.w("login taptap cancelled");
                try {
                    LoginTrackerHelper.authorizationCancel();
                } catch (Throwable throwable) {
                    TDSLogger.e(throwable.getMessage());
                }
                if (mCallback != null) {
                    mCallback.signInCancel(LoginEntryType.TAP_TAP);
                }
                //register and remove callback while performing log in to Tap
                TapLoginHelper.unregisterLoginCallback();
                TapPhoneLoginManager.getInstance().removeClientLoginCallback();
                // 设置预登录参数，必须参数
                LoginManager.getInstance().setPreApproved(false);
            }

            //登录出现异常
            @Override
            public void onLoginError(AccountGlobalError error) {
                TDSLogger.e("login taptap failed by reason: " + error.getMessage());
                try {
                    LoginTrackerHelper.authorizationFail(error.getMessage());
                } catch (Throwable throwable) {
                    TDSLogger.e(throwable.getMessage());
                }

                if (mCallback != null) {
                    mCallback.signInFailed(LoginEntryType.TAP_TAP, error.getMessage());
                }

                //register and remove callback while performing log in to Tap
                TapLoginHelper.unregisterLoginCallback();
                TapPhoneLoginManager.getInstance().removeClientLoginCallback();
                // 设置预登录参数，必须参数
                LoginManager.getInstance().setPreApproved(false);
            }
        };
    }


    // 是否当前环境可用
    private boolean isAliPhoneAuthEnvAvailable(){
        // Starts as true, so if the ISC call throws IscException the environment counts as
        // available. The cast expects the XDThirdLoginCN service's isEnvAvailable method to return
        // a Boolean.
        boolean result = true;
        try {
            result = (boolean) IscServiceManager.service("XDThirdLoginCN").method("isEnvAvailable").call();
        } catch (IscException e) {
            TDSLogger.w("get ali phone auth current process available error: " + e);
        }
        return result;
    }

    // 获取阿里一键登录认证Token
    private void getAliPhoneAuthToken(String[] permissions) {
        try {
            // Maps Ali outcomes onto continueWebLogin: a token result passes the token with no
            // switch type, and a switch passes only the switch type. A cancel goes straight to the
            // phone login callback's cancelLogin.
            IGetOneKeySignInTokenCallback callback = new IGetOneKeySignInTokenCallback() {
                @Override
                public void onTokenResult(String accessToken, String extras, String... params) {

                    continueWebLogin(accessToken,  null, extras, params);
                }

                @Override
                public void onLoginCancel() {
                    TapPhoneLoginManager.PhoneLoginCallback2 callback = TapPhoneLoginManager.getInstance().getPhoneLoginCallback2();
                    if (callback != null) {
                        callback.cancelLogin();
                    }
                }

                @Override
                public void onLoginSwitch(SwitchType switchType) {
                    // No varargs are given, so continueWebLogin receives an empty params array.
                    continueWebLogin(null, switchType, null);
                }

            };
            // The Activity, the permissions and the callback are passed to the service method by
            // position.
            IscServiceManager.service("XDThirdLoginCN").method("startAliOneKeySignIn").call(mFragment.getActivity(), permissions, callback);
        } catch (IscException e) {
            String errorMsg = "get ali phone auth token error: " + e;
            TDSLogger.w(errorMsg);
            // The error message takes the place of extras. With no token and no switch type,
            // continueWebLogin shows the confirm page.
            continueWebLogin(null, null, errorMsg);
        }
    }

    /**
     * Three cases, chosen by the token and the switch type. A non-empty token logs sso_success and
     * continues web login with that token. No token and no switch type opens the confirm activity
     * and waits for the user. No token with a switch type logs the switch status and continues web
     * login with that type. The first and third cases do nothing when TapPhoneLoginManager has no
     * phone login callback.
     */
    private void continueWebLogin(String accessToken, SwitchType switchType, String extras, String... params) {
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.i("onTokenResult: token present = " + !TextUtils.isEmpty(accessToken));
        }
        if (!TextUtils.isEmpty(accessToken)) {
            TapPhoneLoginManager.PhoneLoginCallback2 callback = TapPhoneLoginManager.getInstance().getPhoneLoginCallback2();
            if (callback != null) {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras);
                callback.continueWebLogin(accessToken, switchType == null ? null : switchType.getType(), params);
            }

        } else if (switchType == null) {
            // 未获取登录token，弹【友情提示】
            TapSignInConfirmManager.Companion.getInstance().registerSignInConfirmListener(new TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener() {
                // Registered with TapSignInConfirmManager before the activity below is started;
                // each branch removes the listener once it has run.
                @Override
                public void onOneKeySignIn(String[] permissions) {

                    // Confirming logs sso_fail and continues web login with no token, no switch
                    // type and the permissions the user picked.
                    TapPhoneLoginManager.PhoneLoginCallback2 callback = TapPhoneLoginManager.getInstance().getPhoneLoginCallback2();
                    if (callback != null) {
                        String status = "sso_fail";
                        LoginLogger.getInstance().continueTapTapWebLoginPage(status, extras);

                        // token为null
                        callback.continueWebLogin(null, null, permissions);
                    }
                    TapSignInConfirmManager.Companion.getInstance().removeSignInConfirmListener();
                }

                @Override
                public void onSignInCancel() {
                    TapPhoneLoginManager.PhoneLoginCallback2 callback = TapPhoneLoginManager.getInstance().getPhoneLoginCallback2();
                    if (callback != null) {
                        // 取消Tap登录，取消一键登录
                        callback.cancelLogin();
                    }
                    TapSignInConfirmManager.Companion.getInstance().removeSignInConfirmListener();
                }
            });

            // 打开默认同意的页面，用户可以重新修改
            Intent intent = new Intent(mFragment.getActivity(), TapTapSignInConfirmActivity.class);
            // The listener registered above must already be in place when this activity starts.
            mFragment.getActivity().startActivity(intent);
        } else {
            TapPhoneLoginManager.PhoneLoginCallback2 callback = TapPhoneLoginManager.getInstance().getPhoneLoginCallback2();
            if (callback != null) {
                String status;
                // The status follows the switch target: Switch2Phone logs sso_phone, Switch2Email
                // logs sso_email, and any other type logs sso_fail. The token here is null or
                // empty.
                if (switchType instanceof SwitchType.Switch2Phone) {
                    status = "sso_phone";
                } else if (switchType instanceof SwitchType.Switch2Email) {
                    status = "sso_email";
                } else {
                    status = "sso_fail";
                }
                LoginLogger.getInstance().continueTapTapWebLoginPage(status, extras);
                callback.continueWebLogin(accessToken, switchType.getType(), params);
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Results arrive through the registered callbacks, so onActivityResult handles nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EMPTY IMPL NEEDED
    }
}

/*
 * Signs a user in with Steam through a web page shown in SteamAuthActivity. A random state value
 * ties each request to its response. login creates a UUID state and registers a one-shot receiver
 * on the broadcast_steam_auth channel. It then adds client, app, auth type, state and callback
 * parameters to the region host URL and opens the activity. The receiver accepts success only when
 * the returned state equals this attempt's state and the token is non-empty.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.third.login.ui.SteamAuthActivity;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Function: Steam信息登录实现类，用于辅助登录使用
 */
public class SteamSignInImpl extends AbstractSignInTask {
    private static final String GLOBAL_STEAM_AUTH_HOST = "https://login-global.example/";
    private static final String CN_STEAM_AUTH_HOST = "https://login-cn.example/";

    /**
     * Set on each login attempt and compared with the state sent back in the result.
     */
    private String randomStateSignature;

    public SteamSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        TDSLogger.i("[AuthorizationLogger] Steam SignIn");

        if (mFragment != null && mFragment.getActivity() != null) {
            // Each attempt gets a fresh UUID, so a result carrying an older attempt's state fails
            // the comparison.
            randomStateSignature = UUID.randomUUID().toString();
            final SimpleLocalBroadcastManager broadcastManager =
                    SimpleLocalBroadcastManager.getBroadCastManager("broadcast_steam_auth");
            broadcastManager.unRegisterReceiver();

            broadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
                @Override
                public void onReceive(int resultCode, Map<String, Object> result) {
                    // Unregisters first, so the receiver handles at most one result whichever
                    // branch runs, including the early return on success.
                    broadcastManager.unRegisterReceiver();

                    if (resultCode == 0) {
                        // Default message, kept when the result map is null; the branches below
                        // replace it with the specific cause.
                        String errorMsg = "Steam login params is empty";

                        if (result != null) {
                            // Exceptions from the casts, or from signInSuccess itself, are caught
                            // and reported as a failure carrying the exception message.
                            try {
                                String resultState = (String) result.get("state");
                                // equals is called on the stored value, so a null or missing state
                                // in the result fails the match.
                                if (randomStateSignature.equals(resultState)) {
                                    String grantType = (String) result.get("grantType");
                                    String token = (String) result.get("token");

                                    if (!TextUtils.isEmpty(token)) {
                                        // The grant type from the result is the sixth value, after
                                        // the token and four empty strings.
                                        mCallback.signInSuccess(LoginEntryType.STEAM,
                                                new SignInToken(
                                                        LoginEntryType.STEAM.getType(),
                                                        token,
                                                        "",
                                                        "",
                                                        "",
                                                        grantType));
                                        return;
                                    } else {
                                        errorMsg = "Steam login token is empty";
                                    }
                                } else {
                                    errorMsg = "Steam login state is empty or not match";
                                }
                            } catch (Exception e) {
                                errorMsg = "Steam login on receive error: " + e.getMessage();
                                TDSLogger.e(errorMsg);
                            }
                        }

                        mCallback.signInFailed(LoginEntryType.STEAM, errorMsg);

                    } else if (resultCode == 1) {
                        mCallback.signInCancel(LoginEntryType.STEAM);

                    } else {
                        String errorMsg = "invalid result";
                        if (result != null) {
                            errorMsg = (String) result.get("reason");
                        }
                        mCallback.signInFailed(LoginEntryType.STEAM, errorMsg);
                    }
                }
            });

            String uriString = getSteamAuthUrl();
            Uri uri;
            try {
                uri = Uri.parse(uriString);
            } catch (Exception e) {
                // A URL that cannot be parsed ends the attempt with a failure before any activity
                // starts.
                mCallback.signInFailed(LoginEntryType.STEAM, "parse steam authorization url error, please check.");
                return;
            }

            XDConfig tdmConfig = XDConfigManager.getInstance().getXdConfig();

            Uri.Builder builder = uri.buildUpon();
            // Without a config, client_id and app_id are left out instead of being sent empty.
            if (tdmConfig != null) {
                builder.appendQueryParameter("client_id", tdmConfig.clientId);
                builder.appendQueryParameter("app_id", tdmConfig.appId);
            }
            // Lower-casing with Locale.US keeps the auth_type value the same under any device
            // locale.
            builder.appendQueryParameter("auth_type", LoginEntryType.STEAM.getName().toLowerCase(Locale.US));
            builder.appendQueryParameter("state", randomStateSignature);

            builder.appendQueryParameter("callback_url", "https://api.example/v1/auth/steam/callback");

            Uri uriAuthUrl = builder.build();

            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("Steam authorization url: " + uriAuthUrl.toString());
            }

            Intent webIntent = new Intent(mFragment.getActivity(), SteamAuthActivity.class);
            // The finished URL is passed to the activity under extra_bundle_url.
            webIntent.putExtra("extra_bundle_url", uriAuthUrl.toString());
            mFragment.startActivity(webIntent);
        }
    }

    /**
     * The CN region uses the CN host and every other region uses the global host, each passed
     * through HostManager.getReplacedHost.
     */
    private String getSteamAuthUrl() {
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            return HostManager.getReplacedHost(CN_STEAM_AUTH_HOST);
        }

        return HostManager.getReplacedHost(GLOBAL_STEAM_AUTH_HOST);
    }

    @Override
    public void release() {
        super.release();
        // If a success result still arrives after release, equals is called on null; the receiver
        // catches that exception and reports a failure.
        randomStateSignature = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EMPTY IMPL NEEDED
    }

}

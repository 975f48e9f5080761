/*
 * Signs a user in with Apple. It opens AppleAuthActivity on an Apple authorize URL and waits for
 * the result on the broadcast_apple_auth local broadcast channel. The receiver is registered
 * before the activity starts and unregisters itself after its first result, which it maps to
 * success, cancel or failure on the AuthorizationCallback. The URL's redirect uses a region host
 * passed through HostManager, with the callback path appended.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.third.login.ui.AppleAuthActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AppleSignInImpl extends AbstractSignInTask {

    public AppleSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        TDSLogger.i("[AuthorizationLogger] Apple SignIn");

        if (mFragment != null && mFragment.getActivity() != null) {
            final SimpleLocalBroadcastManager broadcastManager =
                    SimpleLocalBroadcastManager.getBroadCastManager("broadcast_apple_auth");
            // Removes any receiver left from an earlier attempt, so only this attempt's receiver
            // gets the result.
            broadcastManager.unRegisterReceiver();

            broadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
                @Override
                public void onReceive(int resultCode, Map<String, Object> result) {
                    // Result code 0 means success and 1 means cancel. Any other code is a failure,
                    // reported with the map's reason, or with "invalid result" when the map is
                    // null.
                    if (resultCode == 0) {
                        String code = (String) result.get("xdg_apple_code");
                        String token = (String) result.get("xdg_apple_token");
                        // The Apple token goes in second position, an empty string in third and
                        // the authorization code last.
                        mCallback.signInSuccess(LoginEntryType.APPLE,
                                new SignInToken(
                                        LoginEntryType.APPLE.getType(),
                                        token,
                                        "",
                                        code));
                    } else if (resultCode == 1) {
                        mCallback.signInCancel(LoginEntryType.APPLE);
                    } else {

                        String errorMsg = "invalid result";
                        if (result != null) {
                            errorMsg = (String) result.get("reason");
                        }
                        mCallback.signInFailed(LoginEntryType.APPLE, errorMsg);
                    }
                    broadcastManager.unRegisterReceiver();
                }
            });

            String uriString = getAppleAuthUrl();
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("Apple authorization url: " + uriString);
            }
            Activity activity = mFragment.getActivity();
            Intent appleIntent = new Intent(activity,
                    AppleAuthActivity.class);
            appleIntent.putExtra("extra_bundle_url", uriString);
            activity.startActivity(appleIntent);
        }
    }

    /**
     * Builds the authorize URL with form_post response mode, asking for code and id_token with the
     * name and email scopes. Each value is URL-encoded as UTF-8. Without a config the host and
     * client id stay empty, so the callback is only the path. The method returns null only if
     * UTF-8 encoding throws.
     */
    private String getAppleAuthUrl(){


        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        String redirectUri = "";
        String callbackURL = "";
        String clientId = "";
        if(xdConfig!= null){
            redirectUri = getHost(xdConfig.getRegionType());
            if(xdConfig.appleConfig != null){
                clientId = xdConfig.appleConfig.serviceId;
            }
        }
        callbackURL = redirectUri+"/api/login/v1/apple/web/callback";
        try {
            callbackURL = URLEncoder.encode(callbackURL,"utf-8");
            String responseType = URLEncoder.encode("code id_token","utf-8");
            String scope = URLEncoder.encode("name email","utf-8");
            clientId = URLEncoder.encode(clientId,"utf-8");
            return "https://appleid.apple.com/auth/authorize?client_id="+clientId+"&redirect_uri="+callbackURL+"&response_type="+
                    responseType+"&response_mode=form_post&scope="+scope;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final String GLOBAL_REDIRECT_URI_HOST = "https://auth-global.example";
    private static final String CN_REDIRECT_URI_HOST =  "https://auth-cn.example";

    /**
     * Any region other than RegionType.CN, null included, uses the global host.
     */
    private String getHost(RegionType regionType){
        if(regionType == RegionType.CN){
            return HostManager.getReplacedHost(CN_REDIRECT_URI_HOST);
        }
        return HostManager.getReplacedHost(GLOBAL_REDIRECT_URI_HOST);
    }

    /**
     * The result comes back through the broadcast, so onActivityResult is not used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EMPTY IMPL NEEDED
    }
}

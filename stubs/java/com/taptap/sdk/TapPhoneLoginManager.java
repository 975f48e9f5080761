// Stand-in for the maker's sign-in SDK's phone-login hand-over (the maker's SDK is not served):
// holds the client's fallback callback; a phone-login page (none is opened here) would hand its
// own callback through phoneLoginCallback2.
package com.taptap.sdk;

public class TapPhoneLoginManager {
    public interface ClientLoginCallback2 {
        void onClientLogin(String[] permissions);
    }

    public interface PhoneLoginCallback2 {
        void cancelLogin();

        void continueWebLogin(String partnerAccessToken, String switchType, String... permissions);
    }

    private static final TapPhoneLoginManager INSTANCE = new TapPhoneLoginManager();
    private ClientLoginCallback2 clientLoginCallback;
    private PhoneLoginCallback2 phoneLoginCallback2;

    public static TapPhoneLoginManager getInstance() {
        return INSTANCE;
    }

    public void registerClientLoginCallback2(ClientLoginCallback2 callback) {
        clientLoginCallback = callback;
    }

    public void removeClientLoginCallback() {
        clientLoginCallback = null;
    }

    public PhoneLoginCallback2 getPhoneLoginCallback2() {
        return phoneLoginCallback2;
    }
}

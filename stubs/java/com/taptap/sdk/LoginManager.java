// Stand-in for the maker's sign-in SDK's login manager (the maker's SDK is not served): holds
// whether the next sign-in is pre-approved (then it needs no answer from the player).
package com.taptap.sdk;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean preApproved;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setPreApproved(boolean preApproved) {
        this.preApproved = preApproved;
    }

    public boolean isPreApproved() {
        return preApproved;
    }
}

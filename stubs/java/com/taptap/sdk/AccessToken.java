// Stand-in for the maker's sign-in SDK's access token (the maker's SDK is not served): the token a
// finished sign-in hands back, kept as the current one until it is cleared or expires.
package com.taptap.sdk;

import java.util.Set;

public class AccessToken {
    public final String kid;
    public final String mac_key;
    public final Set<String> scopeSet;
    public final long expiresAt;

    private static AccessToken current;

    public AccessToken(String kid, String mac_key, Set<String> scopeSet, long expiresAt) {
        this.kid = kid;
        this.mac_key = mac_key;
        this.scopeSet = scopeSet;
        this.expiresAt = expiresAt;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}

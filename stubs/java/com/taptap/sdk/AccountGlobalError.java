// Stand-in for the maker's sign-in SDK's error (the maker's SDK is not served).
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountGlobalError {
    public final String error;
    public final String errorDescription;

    public AccountGlobalError(String error, String errorDescription) {
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("error", error).put("error_description", errorDescription).toString();
        } catch (JSONException e) {
            return error;
        }
    }
}

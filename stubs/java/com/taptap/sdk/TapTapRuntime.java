// Stand-in for the TapTap SDK's runtime check (the maker's SDK is not served): whether the game
// runs inside the TapTap sandbox app or on TapTap's cloud gaming, as the system property
// "taptap.runtime" (sandbox / cloud) says; neither when it is unset.
package com.taptap.sdk;

public class TapTapRuntime {
    public static boolean isRunInSandbox() {
        return "sandbox".equals(System.getProperty("taptap.runtime"));
    }

    public static boolean isRunInCloud() {
        return "cloud".equals(System.getProperty("taptap.runtime"));
    }
}

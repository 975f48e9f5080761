// Stand-in for the maker's runtime check (the maker's SDK is not served): whether the game
// runs inside the maker's sandbox app or on its cloud gaming, as the system property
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

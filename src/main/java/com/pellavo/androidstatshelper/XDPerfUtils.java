/*
 * Generates a random UUID, logs it, and returns it as 32 hex digits without hyphens.
 */
package com.pellavo.androidstatshelper;

import java.util.UUID;

public class XDPerfUtils {
  private static final String TAG = "XDPerfUtils";

  public static String uuid_random_generator() {
    UUID uuid = UUID.randomUUID();
    Log.d(TAG, "uuid: " + uuid.toString());
    return uuid.toString().replace("-", "");
  }
}

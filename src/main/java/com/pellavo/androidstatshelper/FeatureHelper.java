package com.pellavo.androidstatshelper;

/**
 * What the stat helpers share: the feature mask StatsHelper_FeatureEnable hands on. Bit n of the
 * mask enables the flag whose ordinal is n in its Enum_Feature* type; all are enabled until a mask
 * is set.
 */
abstract class FeatureHelper {
  private volatile long featureEnable = -1L;

  public void SetFeatureEnable(long mask) {
    featureEnable = mask;
  }

  public boolean CheckFeatureEnable(Enum<?> flag) {
    return (featureEnable & (1L << flag.ordinal())) != 0;
  }

  /** Takes one sample of this helper's stats. */
  public abstract void run();

  /** The first line of a file that starts with the key, or null. */
  static String readLine(String path, String key) {
    try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(path))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.startsWith(key)) return line;
      }
    } catch (java.io.IOException e) {
      Log.d("XDPERF", "Cannot read " + path + ": " + e);
    }
    return null;
  }
}

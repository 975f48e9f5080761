package com.pellavo.androidstatshelper;

/** Battery stats, bit n = ordinal n of the mask StatsHelper_FeatureEnable gives BatteryHelper. */
public enum Enum_FeaturePower {
  STATUS,
  BATTERYLEVEL,
  ELECTRICITY,
  POWER,
}

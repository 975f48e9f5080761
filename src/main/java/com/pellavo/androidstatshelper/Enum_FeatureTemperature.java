package com.pellavo.androidstatshelper;

/** Temperatures, bit n = ordinal n of the mask StatsHelper_FeatureEnable gives TemperatureHelper. */
public enum Enum_FeatureTemperature {
  BATTERY,
  CPU,
}

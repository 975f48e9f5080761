package com.pellavo.androidstatshelper;

/** CPU stats, bit n = ordinal n of the mask StatsHelper_FeatureEnable gives CPUHelper. */
public enum Enum_FeatureCPU {
  CPUUSAGE,
  CPUFREQUENCIES,
}

package com.pellavo.androidstatshelper;

/** Memory stats, bit n = ordinal n of the mask StatsHelper_FeatureEnable gives MemoryHelper. */
public enum Enum_FeatureMemory {
  PSS,
  USS,
  RSS,
  JAVAPSS,
  SWAP,
}

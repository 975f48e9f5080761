package com.pellavo.androidstatshelper;

/** Traffic stats, bit n = ordinal n of the mask StatsHelper_FeatureEnable gives NetworkHelper. */
public enum Enum_FeatureNetwork {
  SEND,
  RECEIVED,
}

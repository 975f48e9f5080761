package com.pellavo.androidstatshelper;

/** The package's logger: hands each line to android.util.Log under its tag. */
class Log {
  static void d(String tag, String msg) {
    android.util.Log.d(tag, msg);
  }

  static void e(String tag, String msg) {
    android.util.Log.e(tag, msg);
  }
}

package com.pellavo.androidstatshelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

/**
 * Memory of this process (sampled by run) and of the device (read on each call), in MB. Process
 * values come from Debug.MemoryInfo and /proc/self/status, device values from the activity
 * manager's memory info and the file-system stats of the data partition.
 */
public class MemoryHelper extends FeatureHelper {
  private static final float KB_PER_MB = 1024f;
  private static final float BYTES_PER_MB = 1024f * 1024f;

  private final Context context;
  private volatile float pss, uss, rss, javaPss, swap;

  public MemoryHelper(Context context) {
    this.context = context;
  }

  @Override
  public void run() {
    Debug.MemoryInfo info = new Debug.MemoryInfo();
    Debug.getMemoryInfo(info);
    pss = info.getTotalPss() / KB_PER_MB;
    uss = (info.getTotalPrivateDirty() + info.getTotalPrivateClean()) / KB_PER_MB;
    javaPss = statKb(info, "summary.java-heap") / KB_PER_MB;
    swap = statKb(info, "summary.total-swap") / KB_PER_MB;
    String vmRss = readLine("/proc/self/status", "VmRSS:");
    if (vmRss != null) rss = Long.parseLong(vmRss.replaceAll("\\D", "")) / KB_PER_MB;
  }

  private static long statKb(Debug.MemoryInfo info, String name) {
    // Debug.MemoryInfo has named stats from Android 6.
    String value = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? info.getMemoryStat(name) : null;
    return value == null ? 0 : Long.parseLong(value);
  }

  public float GetCurrentProcessPss_() {
    return pss;
  }

  public float GetCurrentProcessUss_() {
    return uss;
  }

  public float GetCurrentProcessRss_() {
    return rss;
  }

  public float GetCurrentProcessJavaPss_() {
    return javaPss;
  }

  public float GetCurrentProcessSwap_() {
    return swap;
  }

  public float GetTotalRam_() {
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
    return info.totalMem / BYTES_PER_MB;
  }

  public float GetInternalTotalStorage_() {
    return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / BYTES_PER_MB;
  }

  public float GetInternalAvailableStorage_() {
    return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / BYTES_PER_MB;
  }
}

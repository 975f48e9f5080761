package com.pellavo.androidstatshelper;

import android.content.Context;

import java.io.File;

/**
 * CPU stats from /sys and /proc: each core's max frequency (read once) and current frequency, in
 * MHz, and this process's CPU usage in percent of all cores since the previous sample.
 */
public class CPUHelper extends FeatureHelper {
  private static final String CPU_DIR = "/sys/devices/system/cpu/";
  private static final int USER_HZ = 100; // the unit of the tick counts in /proc on Linux

  public final float[] cpuMaxFreqs;
  private volatile float[] cpuCurFreqs;
  private volatile float cpuUsage;
  private double lastCpuSeconds = -1, lastUptimeSeconds;

  public CPUHelper(Context context) {
    String[] cpus = new File(CPU_DIR).list((dir, name) -> name.matches("cpu\\d+"));
    cpuMaxFreqs = new float[cpus == null ? 0 : cpus.length];
    for (int i = 0; i < cpuMaxFreqs.length; i++) cpuMaxFreqs[i] = freqMHz(i, "cpuinfo_max_freq");
    cpuCurFreqs = new float[cpuMaxFreqs.length];
  }

  private static float freqMHz(int cpu, String file) {
    String line = readLine(CPU_DIR + "cpu" + cpu + "/cpufreq/" + file, "");
    return line == null ? 0 : Long.parseLong(line.trim()) / 1000f;
  }

  @Override
  public void run() {
    float[] freqs = new float[cpuMaxFreqs.length];
    for (int i = 0; i < freqs.length; i++) freqs[i] = freqMHz(i, "scaling_cur_freq");
    cpuCurFreqs = freqs;

    // utime and stime are fields 14 and 15 of /proc/self/stat, counted after the ")" that ends
    // the command name; /proc/uptime gives the real time they are compared with.
    String stat = readLine("/proc/self/stat", "");
    String uptime = readLine("/proc/uptime", "");
    if (stat == null || uptime == null) return;
    String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
    double cpuSeconds = (Long.parseLong(fields[11]) + Long.parseLong(fields[12])) / (double) USER_HZ;
    double uptimeSeconds = Double.parseDouble(uptime.split(" ")[0]);
    if (lastCpuSeconds >= 0 && uptimeSeconds > lastUptimeSeconds) {
      int cores = Math.max(1, cpuMaxFreqs.length);
      cpuUsage = (float) ((cpuSeconds - lastCpuSeconds) / (uptimeSeconds - lastUptimeSeconds) / cores * 100);
    }
    lastCpuSeconds = cpuSeconds;
    lastUptimeSeconds = uptimeSeconds;
  }

  public float[] GetCPUsCurFreq_() {
    return cpuCurFreqs;
  }

  public float GetCpuUsageByPs_() {
    return cpuUsage;
  }
}

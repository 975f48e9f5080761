/*
 * Each run takes a new sample and stores it in volatile fields, so getters on another thread see
 * the latest values. Before the first run every getter returns 0. A source that is missing in a
 * run leaves the previous value in place: no battery intent, an unreadable thermal directory or no
 * zone of a CPU type. The thermal status is only read from Android 10 and otherwise stays 0.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import java.io.File;

/**
 * Temperatures in degrees Celsius per sample: the battery's from the battery broadcast, the CPU's
 * from the first thermal zone of a CPU type under /sys/class/thermal; and the power manager's
 * thermal status (PowerManager.THERMAL_STATUS_*, from Android 10).
 */
public class TemperatureHelper extends FeatureHelper {
  private static final String THERMAL_DIR = "/sys/class/thermal/";

  private final Context context;
  private volatile float batteryTemperature, cpuTemperature;
  private volatile int thermalStatus;

  public TemperatureHelper(Context context) {
    this.context = context;
  }

  @Override
  public void run() {
    Intent battery = BatteryHelper.batteryBroadcast(context);
    if (battery != null) {
      // EXTRA_TEMPERATURE is in tenths of a degree, so 312 gives 31.2; an intent without the extra
      // gives 0.
      batteryTemperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
    String[] zones = new File(THERMAL_DIR).list((dir, name) -> name.startsWith("thermal_zone"));
    if (zones != null) {
      // The sort makes the chosen zone the same on every run, since File.list returns names in no
      // set order. It is a string sort, so thermal_zone10 comes before thermal_zone2.
      java.util.Arrays.sort(zones);
      for (String zone : zones) {
        String type = readLine(THERMAL_DIR + zone + "/type", "");
        String temp = readLine(THERMAL_DIR + zone + "/temp", "");
        if (type != null && temp != null && type.toLowerCase().contains("cpu")) {
          // Zone temperatures are in millidegrees, so 45000 gives 45.0. Only the first matching
          // zone is used.
          cpuTemperature = Long.parseLong(temp.trim()) / 1000f;
          break;
        }
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      thermalStatus = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).getCurrentThermalStatus();
    }
  }

  public float GetBatteryTemperature_() {
    return batteryTemperature;
  }

  public float GetCPUTemperature_() {
    return cpuTemperature;
  }

  public int GetThermalStatus_() {
    return thermalStatus;
  }
}

package com.pellavo.androidstatshelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery stats per sample: status (BatteryManager.BATTERY_STATUS_*) and level in percent from
 * the sticky battery broadcast, current in mA and remaining energy in mWh from the battery
 * manager.
 */
public class BatteryHelper extends FeatureHelper {
  private final Context context;
  private volatile int state;
  private volatile float percent, current, energy;

  public BatteryHelper(Context context) {
    this.context = context;
  }

  @Override
  public void run() {
    Intent battery = batteryBroadcast(context);
    if (battery != null) {
      state = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
      int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
      percent = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100f / scale;
    }
    BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    // A property the device does not support reads as MIN_VALUE; it is reported as 0.
    int microAmps = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
    long nanoWattHours = manager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
    current = microAmps == Integer.MIN_VALUE ? 0 : microAmps / 1000f;
    energy = nanoWattHours == Long.MIN_VALUE ? 0 : nanoWattHours / 1e6f;
  }

  /** The last battery broadcast, or null before the first one. */
  static Intent batteryBroadcast(Context context) {
    return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
  }

  public int GetBatteryState_() {
    return state;
  }

  public float GetBatteryPercent_() {
    return percent;
  }

  public float GetBatteryCurrent_() {
    return current;
  }

  public float GetBatteryEnergy_() {
    return energy;
  }
}

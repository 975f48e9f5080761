/*
 * Bridges Android device sampling to a native stats library loaded as "xdperf". Initialize builds
 * the single instance, its six helpers and two endless background threads; StatsHelper_Init then
 * calls native Init on its own thread, and the result sets isVerify, which gates the background
 * sampling. StatsHelper_Begin and StatsHelper_End flip isTracking under a lock. While tracking,
 * the record thread refreshes the helpers and posts metrics through PostData every
 * RECORD_DATA_INTERVAL ms, and the update thread calls PostSecondStats about every 50 ms. Outside
 * tracking, only a reduced set of memory, battery and temperature values is posted, less often.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XDPerfBridge {
  /**
   * Sleep between record-thread iterations while tracking; it is read on each iteration, so a new
   * value applies from the next one.
   */
  public static int RECORD_DATA_INTERVAL = 500; // ms

  Context context;
  private static XDPerfBridge INSTANCE = null;

  private DeviceInfoHelper deviceInfoHelper;
  private BatteryHelper batteryHelper;
  private CPUHelper cpuHelper;
  private MemoryHelper memoryHelper;
  private NetworkHelper networkHelper;
  private TemperatureHelper temperatureHelper;

  /**
   * Set only through StatsHelper_Begin and StatsHelper_End; both background threads read it to
   * choose between full and reduced sampling.
   */
  private Boolean isTracking;
  /**
   * Comes from native Init's result or from ForceQualify; until it is true, both background
   * threads only sleep in 100 ms steps.
   */
  private boolean isVerify;

  private Timer screenCaptureTimer;

  /**
   * Seconds accumulated by _PostFrame since the last PostData it triggered; the remainder past one
   * second is carried over.
   */
  private float elapsedTime;

  private final float POST_DATA_INTERVAL = 1f; // seconds
  /**
   * Zero after StatsHelper_Begin, which tells PostData that its next tracked sample must capture
   * these as the baseline.
   */
  private long originNetworkSendBytes = 0;
  private long originNetworkRecvBytes = 0;
  /**
   * A byte, so more than 127 AddGCCount calls between two PostData calls wrap the value to
   * negative.
   */
  private byte gcCount = 0;

  /**
   * Stays true only if the static initializer loaded the native library; StatsHelper_Init,
   * StatsHelper_Begin, StatsHelper_End and the posting methods return early or skip native calls
   * when it is false.
   */
  private static Boolean nativeConnected;

  private String TAG = "XDPERF";

  /**
   * PermanentCanUpdate uses this divisor with recordDataCount, so it returns true on the first
   * call and then on every fifth call.
   */
  private final int PERMANENT_RECORD_DATA_INTERVAL = 5;
  private int recordDataCount = 0;

  /**
   * Serializes the state changes in StatsHelper_Begin and StatsHelper_End.
   */
  private final Lock lock = new ReentrantLock();
  private Thread recordThread;
  private Thread postThread;

  private XDPerfBridge() {
  }

  /**
   * Both threads start at once and idle until isVerify becomes true, so Initialize can run before
   * the native Init.
   */
  private XDPerfBridge(Context context) {
    this.context = context;

    deviceInfoHelper = new DeviceInfoHelper(context);
    batteryHelper = new BatteryHelper(context);
    cpuHelper = new CPUHelper(context);
    memoryHelper = new MemoryHelper(context);
    networkHelper = new NetworkHelper(context);
    temperatureHelper = new TemperatureHelper(context);

    isTracking = false;
    isVerify = false;
    elapsedTime = 0f;

    android.util.Log.i(TAG, "XDPerfBridge initialized: " + "RELEASE");


    recordThread = new Thread(new InternalRecordRunnable());
    recordThread.start();
    postThread = new Thread(new InternalUpdateRunnable());
    postThread.start();
  }


  static {
    // Runs once when the class loads, before any instance exists. A failed load is caught, so the
    // class stays usable with nativeConnected false.
    try {
      System.loadLibrary("xdperf");
      XDPerfBridge.nativeConnected = true;
    } catch (UnsatisfiedLinkError e) {
      Log.e("XDPERF", "Failed to load XDPerf native dynamic library.\n" + e);
      XDPerfBridge.nativeConnected = false;
    }
  }


  /* CREATE SINGLETON */

  public static XDPerfBridge getInstance() {
    // Null until Initialize has run, so every static entry point checks for null first.
    return INSTANCE;
  }

  /**
   * Only the first call builds the instance; later calls, even with another context, are ignored.
   */
  public static void Initialize(Context context) {
    if (INSTANCE == null) {
      INSTANCE = new XDPerfBridge(context);
    }
  }


  /* C++ INTEROPERABILITY */

  private static native boolean Init(String uid, String appKey, String projectId, String packageName,
      String deviceName, String outputPath);

  public static native void PostScreenShot(long detailTimeStamp, String screenShotPath);

  @Deprecated
  private static native void PostFrame(float deltaTime);

  private static native void PostSecondStats();

  private static native void PostGPUTime(float time);

  private static native void PostThermalStatus(int thermalStatus);

  private static native void PostBatteryElectricity(float electricity);

  private static native void PostBatteryPower(float power);

  private static native void PostBatteryTemperature(float batteryTemperature);

  private static native void PostCPUTemperature(float cpuTemperature);

  private static native void PostBattery(float percent);

  private static native void PostBatteryStatus(int batteryStatus);

  private static native void PostNetworkStats(long sendBytes, long recvBytes);

  private static native void PostCPUFrequencies(float[] frequencies);

  private static native void PostCPUUsage(float cpuUsage);

  private static native void PostSwappedMemory(float swapMemory);

  private static native void PostJavaPss(float javaPss);

  private static native void PostRss(float rss);

  private static native void PostUss(float uss);

  private static native void PostPss(float pss);

  private static native void PostGCCollectCount(byte gcCount);

  private static native void Begin(String tag);

  private static native void End();

  private static native void ReportArea(String area);

  private static native void ReportRom(String rom);

  private static native void ReportUpTime(long startTime);

  private static native void ReportGuid(String guid);

  private static native void ReportProcessorName(String processorName);

  private static native void ReportUuid(String uuid);

  private static native void ReportCpuInfo(String architecture, float[] cpuMaxFreqs);

  private static native void ReportNetworkProvider(String networkProvider);

  private static native void ReportNetworkType(String networkType);

  private static native void ReportDeviceMemory(float memoryTotal, float memoryAvailInternalTotal, float memoryAvailInternalFree);

  private static native void ReportDeviceInfo(String productCode, String productName, String deviceName, String systemVersion, String appVersion, String versionCode);

  @Deprecated
  private static native void ReportSystemInfo(String productCode, String productName, String deviceName,
      float memoryTotal, float memoryAvailInternalTotal, float memoryAvailInternalFree,
      String systemVersion, String appVersion, String architecture, float[] cpuMaxFreqs,
      String networkType, String networkProvider, String area, float startTime);


  /* THREAD INTEROPERABILITY */

  private class InternalRecordRunnable implements Runnable {
    @Override
    public void run() {
        // The loop never exits. Each pass picks full sampling, reduced sampling or idling from
        // isVerify and isTracking.
        while (true) {
            try {
                if (isVerify) {
                    if (isTracking) {
                        // Memory, battery and temperature are refreshed before CPU and network,
                        // and PostData runs last so it reads fresh helper values.
                        PermanentRecordDataByInterval();
                        RecordDataByInterval();
                        PostData();
                        Thread.sleep(RECORD_DATA_INTERVAL);
                    } else {
                        // With the 100 ms sleep and the every-fifth-call rule, reduced sampling
                        // and posting happen about every 500 ms.
                        if (PermanentCanUpdate()) {
                            PermanentRecordDataByInterval();
                            PostData();
                        }
                        Thread.sleep(100);
                    }
                } else {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps running.
                e.printStackTrace();
            }
        }
    }
  }

  private class InternalUpdateRunnable implements Runnable {
      @Override
      public void run() {
          while (true) {
              try {
                  if (isVerify && isTracking) {
                      // PostDataByInterval sleeps 50 ms itself, so this branch needs no sleep
                      // here.
                      PostDataByInterval();
                  } else {
                      Thread.sleep(100);
                  }
              } catch (InterruptedException e) {
                  e.printStackTrace();
              }
          }
      }
  }

  /* PUBLIC METHODS */

  public static void ForceQualify(String isFront) {
    XDPerfBridge instance = XDPerfBridge.getInstance();
    if (instance == null)
      return;
    // The argument is treated as Base64 text; only when it decodes to "frontend" is verification
    // forced on.
    byte[] value = Base64.decode(isFront, Base64.DEFAULT);
    String appName = new String(value);
    if (appName.equals("frontend")) {
      instance.isVerify = true;
    }
  }

  public static void StatsHelper_Init(final String uid, final String appKey, final String projectId, final String reserved, final String outputPath) {
      // Without the native library, verification is never set here, so sampling stays idle.
      if (nativeConnected == false)
          return;

      // Native Init and ReportData run off the caller's thread. Initialize must already have run,
      // or the thread returns without doing anything.
      Thread thread = new Thread() {
      @Override
      public void run() {
          XDPerfBridge instance = XDPerfBridge.getInstance();
          if (instance == null)
              return;
          // The device name is built as brand plus model, for example "Pixel 7" from the model
          // only if the brand is empty.
          boolean isVerify = instance.Init(uid, appKey, projectId, instance.context.getPackageName(), Build.BRAND + " " + Build.MODEL, outputPath);
          instance.SetVerify(isVerify);
          // Device info is reported once, whatever Init returned.
          instance.ReportData();
      }
      };
      thread.start();
  }

  // Count
  public void AddGCCount() {
    gcCount++;
  }

  // Memory
  public static MemoryHelper GetMemoryHelper() {
    XDPerfBridge instance = XDPerfBridge.getInstance();
    if (instance != null)
      return instance.memoryHelper;
    return null;
  }

  // CPU
  public static CPUHelper GetCPUHelper() {
    XDPerfBridge instance = XDPerfBridge.getInstance();
    if (instance != null)
      return instance.cpuHelper;
    return null;
  }

  public static NetworkHelper GetNetworkHelper() {
    XDPerfBridge instance = XDPerfBridge.getInstance();
    if (instance != null)
      return instance.networkHelper;
    return null;
  }

  /**
   * Each mask goes to its helper, and PostData's CheckFeatureEnable calls later consult it.
   */
  public static void StatsHelper_FeatureEnable(long cpu, long gpu, long memory, long temperature,
                                               long battery, long network, long feature7) {
    XDPerfBridge instance = XDPerfBridge.getInstance();
    if (instance != null) {
      instance.cpuHelper.SetFeatureEnable(cpu);
      instance.memoryHelper.SetFeatureEnable(memory);
      instance.temperatureHelper.SetFeatureEnable(temperature);
      instance.batteryHelper.SetFeatureEnable(battery);
      instance.networkHelper.SetFeatureEnable(network);
    }
  }


  /* XDPERF METHODS */

  public static void StatsHelper_Begin(String tag) {
    XDPerfBridge instance = XDPerfBridge.getInstance();
    if (instance == null)
      return;
    // Begin is refused before verification and ignored while a session is running, so a repeated
    // call does not reset the counters.
    if(instance.isVerify == false) return;
    if(instance.isTracking == true) return;
      instance.lock.lock();
      try {
        // Resets the per-session counters before tracking starts; zero baselines make PostData
        // take a new network baseline.
        instance.gcCount = 0;
        instance.originNetworkSendBytes = 0;
        instance.originNetworkRecvBytes = 0;
        instance.BeginTracking();

        if (XDPerfBridge.nativeConnected) {
            Begin(tag);
            // Each session gets a fresh 32-hex-digit id from XDPerfUtils.
            ReportUuid(XDPerfUtils.uuid_random_generator());
        }

      } finally {
        instance.lock.unlock();
      }
  }

  public static void StatsHelper_End() {
    XDPerfBridge instance = XDPerfBridge.getInstance();
    if (instance == null)
      return;
    if(instance.isVerify == false) return;
    // End without a running session does nothing, so native End is not called twice.
    if(instance.isTracking == false) return;

      instance.lock.lock();
      try {
        instance.EndTracking();

        if (XDPerfBridge.nativeConnected) {
            End();
        }

      } finally {
        instance.lock.unlock();
      }
  }





  @Deprecated
  public void _PostFrame(float deltaTime) {
    if (XDPerfBridge.nativeConnected == false)
      return;
    if (isTracking == false)
      return;


    // Each frame is forwarded; PostData fires once elapsedTime reaches one second. For example,
    // deltas of 0.4, 0.4 and 0.4 reach 1.2, trigger a post and leave 0.2.
    PostFrame(deltaTime);
    elapsedTime += deltaTime;
    if (elapsedTime >= POST_DATA_INTERVAL) {
      PostData();
      elapsedTime -= POST_DATA_INTERVAL;
    }
  }



  /* PRIVATE METHODS */
  private void BeginTracking() {
    isTracking = true;
  }

  private void EndTracking() {
    isTracking = false;
  }

  private void SetVerify(boolean isVerify) {
    this.isVerify = isVerify;
  }

  /**
   * Sends static device, memory, CPU and network details to the native side after Init; it runs
   * only on StatsHelper_Init's thread.
   */
  private void ReportData() {
        ReportDeviceInfo(Build.BRAND, Build.BRAND + " " + Build.MODEL,
        deviceInfoHelper.GetDeviceName(), getAndroidVersion(), getApiLevelVersion(),
        deviceInfoHelper.GetVersionCode());
        ReportDeviceMemory(memoryHelper.GetTotalRam_(),
        memoryHelper.GetInternalTotalStorage_(),
        memoryHelper.GetInternalAvailableStorage_());
        ReportCpuInfo(Build.CPU_ABI, cpuHelper.cpuMaxFreqs);
        ReportNetworkType(deviceInfoHelper.GetNetworkType());
        ReportNetworkProvider(deviceInfoHelper.GetNetworkProvider());
        ReportArea(deviceInfoHelper.GetArea());
        ReportRom(deviceInfoHelper.GetRom());
        ReportUpTime(deviceInfoHelper.GetStartTime());
        ReportGuid(deviceInfoHelper.GetGuid());
        ReportProcessorName(deviceInfoHelper.GetSocName());
  }

    private void PostDataByInterval() throws InterruptedException {

        if (XDPerfBridge.nativeConnected == false)
            return;

        // Called only while verified and tracking, so with the 50 ms sleep it runs about 20 times
        // a second.
        PostSecondStats();

        Thread.sleep(50);// ms
    }

  private void PostData() {

    if (XDPerfBridge.nativeConnected == false)
      return;

    // This group, including the thermal status, is posted whether or not a session is running.
    if (memoryHelper.CheckFeatureEnable(Enum_FeatureMemory.PSS))
      PostPss(memoryHelper.GetCurrentProcessPss_());
    if (batteryHelper.CheckFeatureEnable(Enum_FeaturePower.STATUS))
      PostBatteryStatus(batteryHelper.GetBatteryState_());
    if (temperatureHelper.CheckFeatureEnable(Enum_FeatureTemperature.BATTERY))
      PostBatteryTemperature(temperatureHelper.GetBatteryTemperature_());
    if (temperatureHelper.CheckFeatureEnable(Enum_FeatureTemperature.CPU))
      PostCPUTemperature(temperatureHelper.GetCPUTemperature_());
    PostThermalStatus(temperatureHelper.GetThermalStatus_());


    // Per-process and rate metrics are posted only during a session.
    if (isTracking) {
      PostGCCollectCount(gcCount);

      if (memoryHelper.CheckFeatureEnable(Enum_FeatureMemory.USS))
        PostUss(memoryHelper.GetCurrentProcessUss_());


      if (memoryHelper.CheckFeatureEnable(Enum_FeatureMemory.RSS))
        PostRss(memoryHelper.GetCurrentProcessRss_());


      if (memoryHelper.CheckFeatureEnable(Enum_FeatureMemory.JAVAPSS)) {
        PostJavaPss(memoryHelper.GetCurrentProcessJavaPss_());
      }


      if (memoryHelper.CheckFeatureEnable(Enum_FeatureMemory.SWAP))
        PostSwappedMemory(memoryHelper.GetCurrentProcessSwap_());

      if (cpuHelper.CheckFeatureEnable(Enum_FeatureCPU.CPUUSAGE))
        PostCPUUsage(cpuHelper.GetCpuUsageByPs_());
      if (cpuHelper.CheckFeatureEnable(Enum_FeatureCPU.CPUFREQUENCIES)) {
        PostCPUFrequencies(cpuHelper.GetCPUsCurFreq_());
      }


      if (batteryHelper.CheckFeatureEnable(Enum_FeaturePower.BATTERYLEVEL))
        PostBattery(batteryHelper.GetBatteryPercent_());
      if (batteryHelper.CheckFeatureEnable(Enum_FeaturePower.ELECTRICITY))
        PostBatteryElectricity(batteryHelper.GetBatteryCurrent_());
      if (batteryHelper.CheckFeatureEnable(Enum_FeaturePower.POWER))
        PostBatteryPower(batteryHelper.GetBatteryEnergy_());

      long netSend = networkHelper.GetNetworkSendBytes_(),
          netRecv = networkHelper.GetNetworkRecvBytes_();

      // The first sample after Begin sets the baseline; later samples are deltas from it.
      if (originNetworkSendBytes != 0 || originNetworkRecvBytes != 0) {
        // Posts totals since the baseline; for example, a baseline of 1000 sent bytes and a
        // current 1500 posts 500. A disabled direction posts 0.
        PostNetworkStats(networkHelper.CheckFeatureEnable(Enum_FeatureNetwork.SEND) ? netSend - originNetworkSendBytes : 0,
            networkHelper.CheckFeatureEnable(Enum_FeatureNetwork.RECEIVED) ? netRecv - originNetworkRecvBytes : 0l);
      } else {
        // If both counters read zero, the baselines stay zero and the next sample tries again.
        originNetworkSendBytes = netSend;
        originNetworkRecvBytes = netRecv;
        PostNetworkStats(0, 0);
      }
    }

    // Resetting here makes the posted GC count cover only the time since the previous PostData,
    // including posts outside tracking.
    gcCount = 0;
  }

  private String getAndroidVersion() {
    return Build.VERSION.RELEASE;
  }

  private String getApiLevelVersion() {
    // For example, SDK_INT 33 gives "Android SDK 33".
    return "Android SDK " + Build.VERSION.SDK_INT;
  }

  private String getHost() {
    return Build.HOST;
  }

  private String getFingerprint() {
    return Build.FINGERPRINT;
  }

  private String getProductName() {
    return Build.PRODUCT;
  }

  private void RecordDataByInterval() throws InterruptedException {

    RecordData();
  }

  private void RecordData() {
    cpuHelper.run();
    networkHelper.run();
  }

  private void PermanentRecordDataByInterval() throws InterruptedException {

    PermanentRecordData();
  }

  /**
   * Refreshes the helpers whose values PostData posts even outside tracking.
   */
  private void PermanentRecordData() {
    memoryHelper.run();
    batteryHelper.run();
    temperatureHelper.run();
  }

  private Boolean PermanentCanUpdate() {
    // Tracing recordDataCount from 0: the first call is true and leaves it at 1, the next four
    // calls are false and raise it to 5, and the sixth call is true again and resets it.
    Boolean result = recordDataCount % PERMANENT_RECORD_DATA_INTERVAL == 0;

    if (result == true) {
      recordDataCount = 0;
    }

    recordDataCount++;
    return result;
  }
}

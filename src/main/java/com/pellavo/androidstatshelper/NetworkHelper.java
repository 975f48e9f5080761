package com.pellavo.androidstatshelper;

import android.content.Context;
import android.net.TrafficStats;

/** Bytes this app's uid has sent and received since boot, from the traffic stats, per sample. */
public class NetworkHelper extends FeatureHelper {
  private final int uid;
  private volatile long sendBytes, recvBytes;

  public NetworkHelper(Context context) {
    uid = context.getApplicationInfo().uid;
  }

  @Override
  public void run() {
    sendBytes = TrafficStats.getUidTxBytes(uid);
    recvBytes = TrafficStats.getUidRxBytes(uid);
  }

  public long GetNetworkSendBytes_() {
    return sendBytes;
  }

  public long GetNetworkRecvBytes_() {
    return recvBytes;
  }
}

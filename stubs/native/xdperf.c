/*
 * Stand-in for the native library xdperf, the performance-stats service behind
 * com.pellavo.androidstatshelper.XDPerfBridge, which can't be had. It implements the native
 * methods XDPerfBridge calls. Each call appends one line naming the call and its values to
 * <outputPath>/xdperf.log, outputPath being the one Init last received (calls before any Init have
 * no file and are dropped); a line starts with the milliseconds since that Init. Begin opens a
 * numbered session and End closes it. Init is the service's verification of the app's
 * credentials and, like a licence server, always refuses: it returns false.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define FN(name) JNIEXPORT void JNICALL Java_com_pellavo_androidstatshelper_XDPerfBridge_##name
#define TEXT 1024

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *out;
static struct timespec started;
static int session, session_open;

static long elapsed_ms(void) {
  struct timespec now;
  clock_gettime(CLOCK_MONOTONIC, &now);
  return (now.tv_sec - started.tv_sec) * 1000 + (now.tv_nsec - started.tv_nsec) / 1000000;
}

static void line(const char *fmt, ...) {
  va_list ap;
  pthread_mutex_lock(&lock);
  if (out) {
    fprintf(out, "%ld ", elapsed_ms());
    va_start(ap, fmt);
    vfprintf(out, fmt, ap);
    va_end(ap);
    fputc('\n', out);
    fflush(out);
  }
  pthread_mutex_unlock(&lock);
}

/* The string's UTF-8 text in buf, or "null". */
static const char *str(JNIEnv *env, jstring s, char *buf) {
  if (!s) return "null";
  const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
  snprintf(buf, TEXT, "%s", chars);
  (*env)->ReleaseStringUTFChars(env, s, chars);
  return buf;
}

/* The array as "[a,b,...]" in buf, or "null". */
static const char *floats(JNIEnv *env, jfloatArray a, char *buf) {
  if (!a) return "null";
  jsize n = (*env)->GetArrayLength(env, a);
  jfloat *v = (*env)->GetFloatArrayElements(env, a, NULL);
  size_t len = snprintf(buf, TEXT, "[");
  for (jsize i = 0; i < n && len < TEXT; i++) len += snprintf(buf + len, TEXT - len, i ? ",%.1f" : "%.1f", v[i]);
  if (len < TEXT) snprintf(buf + len, TEXT - len, "]");
  (*env)->ReleaseFloatArrayElements(env, a, v, JNI_ABORT);
  return buf;
}

JNIEXPORT jboolean JNICALL Java_com_pellavo_androidstatshelper_XDPerfBridge_Init(JNIEnv *env, jclass c,
    jstring uid, jstring appKey, jstring projectId, jstring packageName, jstring deviceName, jstring outputPath) {
  char b[6][TEXT], path[TEXT + 16];
  str(env, outputPath, b[5]);
  pthread_mutex_lock(&lock);
  if (out) fclose(out);
  mkdir(b[5], 0755);
  snprintf(path, sizeof path, "%s/xdperf.log", b[5]);
  out = fopen(path, "a");
  clock_gettime(CLOCK_MONOTONIC, &started);
  pthread_mutex_unlock(&lock);
  line("Init uid=%s appKey=%s projectId=%s packageName=%s deviceName=%s outputPath=%s -> false",
       str(env, uid, b[0]), str(env, appKey, b[1]), str(env, projectId, b[2]),
       str(env, packageName, b[3]), str(env, deviceName, b[4]), b[5]);
  return JNI_FALSE;
}

FN(Begin)(JNIEnv *env, jclass c, jstring tag) {
  char b[TEXT];
  pthread_mutex_lock(&lock);
  session_open = ++session;
  pthread_mutex_unlock(&lock);
  line("Begin session=%d tag=%s", session_open, str(env, tag, b));
}

FN(End)(JNIEnv *env, jclass c) {
  line("End session=%d", session_open);
  pthread_mutex_lock(&lock);
  session_open = 0;
  pthread_mutex_unlock(&lock);
}

#define FLOAT_CALL(name) FN(name)(JNIEnv *env, jclass c, jfloat v) { line(#name " %.2f", v); }
#define INT_CALL(name, type) FN(name)(JNIEnv *env, jclass c, type v) { line(#name " %d", (int) v); }
#define LONG_CALL(name) FN(name)(JNIEnv *env, jclass c, jlong v) { line(#name " %lld", (long long) v); }
#define TEXT_CALL(name) FN(name)(JNIEnv *env, jclass c, jstring s) { char b[TEXT]; line(#name " %s", str(env, s, b)); }

FLOAT_CALL(PostFrame)
FLOAT_CALL(PostBatteryElectricity)
FLOAT_CALL(PostBatteryPower)
FLOAT_CALL(PostBatteryTemperature)
FLOAT_CALL(PostCPUTemperature)
FLOAT_CALL(PostBattery)
FLOAT_CALL(PostCPUUsage)
FLOAT_CALL(PostSwappedMemory)
FLOAT_CALL(PostJavaPss)
FLOAT_CALL(PostRss)
FLOAT_CALL(PostUss)
FLOAT_CALL(PostPss)
INT_CALL(PostThermalStatus, jint)
INT_CALL(PostBatteryStatus, jint)
INT_CALL(PostGCCollectCount, jbyte)
LONG_CALL(ReportUpTime)
TEXT_CALL(ReportArea)
TEXT_CALL(ReportRom)
TEXT_CALL(ReportGuid)
TEXT_CALL(ReportProcessorName)
TEXT_CALL(ReportUuid)
TEXT_CALL(ReportNetworkProvider)
TEXT_CALL(ReportNetworkType)

FN(PostSecondStats)(JNIEnv *env, jclass c) {
  line("PostSecondStats");
}

FN(PostNetworkStats)(JNIEnv *env, jclass c, jlong sendBytes, jlong recvBytes) {
  line("PostNetworkStats send=%lld recv=%lld", (long long) sendBytes, (long long) recvBytes);
}

FN(PostCPUFrequencies)(JNIEnv *env, jclass c, jfloatArray frequencies) {
  char b[TEXT];
  line("PostCPUFrequencies %s", floats(env, frequencies, b));
}

FN(ReportCpuInfo)(JNIEnv *env, jclass c, jstring architecture, jfloatArray cpuMaxFreqs) {
  char b[2][TEXT];
  line("ReportCpuInfo architecture=%s cpuMaxFreqs=%s", str(env, architecture, b[0]), floats(env, cpuMaxFreqs, b[1]));
}

FN(ReportDeviceMemory)(JNIEnv *env, jclass c, jfloat total, jfloat storageTotal, jfloat storageFree) {
  line("ReportDeviceMemory memoryTotal=%.2f internalTotal=%.2f internalFree=%.2f", total, storageTotal, storageFree);
}

FN(ReportDeviceInfo)(JNIEnv *env, jclass c, jstring productCode, jstring productName, jstring deviceName,
    jstring systemVersion, jstring appVersion, jstring versionCode) {
  char b[6][TEXT];
  line("ReportDeviceInfo productCode=%s productName=%s deviceName=%s systemVersion=%s appVersion=%s versionCode=%s",
       str(env, productCode, b[0]), str(env, productName, b[1]), str(env, deviceName, b[2]),
       str(env, systemVersion, b[3]), str(env, appVersion, b[4]), str(env, versionCode, b[5]));
}

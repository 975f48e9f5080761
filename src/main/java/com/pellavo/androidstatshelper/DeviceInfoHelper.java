/*
 * Collects device, network, app and chipset details and returns each as a plain string or number,
 * falling back to an empty string, "Unknown", "N/A" or zero instead of throwing. The public
 * constructor caches the connectivity, telephony and package services, the clock tick rate and the
 * package name, and the getters read from those. GetSocName drives the chipset path: it refreshes
 * raw hardware strings from /proc/cpuinfo and system properties into shared fields, then runs them
 * through the decoders in a fixed order. Each decoder tries the Match_ methods, which check a
 * string's shape and look it up in an entry table to build a ChipsetInfo whose toString gives the
 * final name. If nothing decodes, the first non-empty raw string is returned as it is.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.system.Os;
import android.system.OsConstants;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * Instances hold mutable state: the ro_* fields and proc_cpuinfo_hardware are overwritten on every
 * GetSocName call. Nothing here synchronizes them, so concurrent GetSocName calls on one instance
 * can interleave their writes.
 */
public class DeviceInfoHelper {

    /**
     * Passed as the tag to every Log call in the class; it is an instance field, so the static
     * bytesToHexString cannot use it.
     */
    private final String TAG = "[Info] DeviceInfoHelper";
    /**
     * Set once per constructor; the protected constructor leaves it null, and GetDeviceName then
     * fails inside its per-key try block and returns an empty string.
     */
    private final Context context;
    /**
     * Used only by GetNetworkType; null under the protected constructor, where the resulting
     * exception is caught and "Unknown" is returned.
     */
    private ConnectivityManager cm;
    /**
     * Read by GetNetworkProvider and GetArea; when null, both methods hit an exception inside
     * their try block and fall back to their default result.
     */
    private TelephonyManager tm;
    /**
     * GetVersionCode and GetGuid check this for null before use, so the protected constructor
     * makes both return an empty string without an exception.
     */
    private PackageManager pm;

    //硬件信息
    private String packageName;
    /**
     * These raw property strings start as "" rather than null so that the isEmpty fallbacks in
     * GetSocName never dereference null, even when the property read fails before assigning them.
     */
    private String ro_soc_model = "";
    private String ro_product_board = "";
    private String ro_board_platform = "";
    private String ro_mediatek_platform = "";
    private String ro_arch = "";
    private String ro_chipname = "";
    private String ro_hardware_chipname = "";
    /**
     * Clock ticks per second from sysconf. It stays 0 below Lollipop or under the protected
     * constructor, and GetStartTime then skips the division and returns 0.
     */
    private long jiffyHz = 0;
    /**
     * Holds the value of the last "Hardware" line seen in /proc/cpuinfo; it keeps its previous
     * value if a later read finds no such line or fails.
     */
    private String proc_cpuinfo_hardware = "";

    //special profile entry
    class special_map_entry {
        /**
         * One row of a lookup table: model_number is the key compared against the parsed input,
         * and model, prefix and suffix are copied into the resulting ChipsetInfo. Every entry in
         * this file sets both model_number and model. prefix and suffix default to "" so that
         * concatenating them in toString never inserts the text "null".
         */
        public String model_number;
        public String model;
        public String prefix = "";
        public String suffix = "";
    }

    /**
     * Picks the vendor text that ChipsetInfo.toString prints; unknown is never assigned by the
     * matchers here, so the default branch is reached only when a value added later goes unmapped.
     */
    protected enum ChipsetVendorEnum {
        unknown,
        qualcomm,
        mediatek,
        samsung,
        hisilicon,
        unisoc,
    }

    //Chipset信息
    protected class ChipsetInfo {
        /**
         * Every ChipsetInfo built in this file sets vendor in its initializer, which matters
         * because switching on a null enum in toString would throw.
         */
        public ChipsetVendorEnum vendor;
        public String model = "";
        public String prefix = "";
        public String suffix = "";

        /**
         * Builds the display name as vendor text, a space, then prefix, model and suffix with no
         * separators added. For example, Match_sm on "sm8450" gives model "8" and suffix " Gen 1",
         * so the output is the qualcomm label, a space, then "8 Gen 1"; any spacing between parts
         * comes only from the table strings.
         */
        public String toString() {
            String vendor_string = "";
            switch (vendor) {
                case qualcomm:
                    vendor_string = "Qualcomm Snapdragon";
                    break;
                case mediatek:
                    vendor_string = "MediaTek";
                    break;
                case samsung:
                    vendor_string = "Samsung Exynos";
                    break;
                case hisilicon:
                    vendor_string = "HiSilicon Kirin";
                    break;
                case unisoc:
                    vendor_string = "Unisoc";
                    break;
                default:
                    vendor_string = "Unknown";
                    break;
            }
            // Because prefix and suffix are joined directly to model, table entries carry their
            // own spaces, as in the trailing space of "5 Octa " in the samsung table.
            return vendor_string + " " + prefix + model + suffix;
        }
    }

    /**
     * Shared by Match_samsung_exyons, Match_exyons and Match_universal, unlike the other tables,
     * which are local to one matcher. Keys are compared with exact equals, so they must be plain
     * digit strings as the parsed tails are. Each row is a double-brace anonymous subclass of the
     * inner class, so each one holds a reference to this helper instance.
     */
    private final special_map_entry[] chipset_model_mappings_samsung = new special_map_entry[]{
            new special_map_entry() {{
                model_number = "850";
                model = "850";
            }},
            new special_map_entry() {{
                model_number = "880";
                model = "880";
            }},
            new special_map_entry() {{
                model_number = "980";
                model = "980";
            }},
            new special_map_entry() {{
                model_number = "990";
                model = "990";
            }},
            new special_map_entry() {{
                model_number = "3110";
                model = "3110";
                // The prefix ends in a space so that, joined directly to the model, the output
                // reads "3 Single 3110" rather than running the words together.
                prefix = "3 Single ";
            }},
            new special_map_entry() {{
                model_number = "3470";
                model = "3470";
                prefix = "3 Quad ";
            }},
            new special_map_entry() {{
                model_number = "3475";
                model = "3475";
                prefix = "3 Quad ";
            }},
            new special_map_entry() {{
                // Here the key and the model differ: an input tail of "3830" prints as model
                // "850", so the model is not always the number that was parsed.
                model_number = "3830";
                model = "850";
            }},
            new special_map_entry() {{
                model_number = "4210";
                model = "4210";
                prefix = "4 Dual ";
            }},
            new special_map_entry() {{
                model_number = "4212";
                model = "4212";
                prefix = "4 Dual ";
            }},
            new special_map_entry() {{
                model_number = "4412";
                model = "4412";
                prefix = "4 Quad ";
            }},
            new special_map_entry() {{
                model_number = "4415";
                model = "4415";
                prefix = "4 Quad ";
            }},
            new special_map_entry() {{
                model_number = "5250";
                model = "5250";
                prefix = "5 Dual ";
            }},
            new special_map_entry() {{
                model_number = "5260";
                model = "5260";
                prefix = "5 Hexa ";
            }},
            new special_map_entry() {{
                model_number = "5410";
                model = "5410";
                prefix = "5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5420";
                model = "5420";
                prefix = "5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5422";
                model = "5422";
                prefix = "5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5430";
                model = "5430";
                prefix = "5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5800";
                model = "5800";
                prefix = "5 Octa ";
            }},
            new special_map_entry() {{
                model_number = "5433";
                model = "5433";
                prefix = "7 Octa ";
            }},
            new special_map_entry() {{
                model_number = "7420";
                model = "7420";
                prefix = "7 Octa ";
            }},
            new special_map_entry() {{
                model_number = "7570";
                model = "7570";
                prefix = "7 Quad ";
            }},
            new special_map_entry() {{
                model_number = "7578";
                model = "7578";
                prefix = "7 Quad ";
            }},
            new special_map_entry() {{
                model_number = "7580";
                model = "7580";
                prefix = "7 Octa ";
            }},
            new special_map_entry() {{
                model_number = "7870";
                model = "7870";
                prefix = "7 Octa ";
            }},
            new special_map_entry() {{
                model_number = "7880";
                model = "7880";
            }},
            new special_map_entry() {{
                model_number = "7872";
                model = "7872";
            }},
            new special_map_entry() {{
                model_number = "7884";
                model = "7884";
            }},
            new special_map_entry() {{
                model_number = "7885";
                model = "7885";
            }},
            new special_map_entry() {{
                model_number = "7904";
                model = "7904";
            }},
            new special_map_entry() {{
                model_number = "8890";
                model = "8890";
                prefix = "8 Octa ";
            }},
            new special_map_entry() {{
                model_number = "8895";
                model = "8895";
            }},
            new special_map_entry() {{
                model_number = "9609";
                model = "9609";
            }},
            new special_map_entry() {{
                model_number = "9610";
                model = "9610";
            }},
            new special_map_entry() {{
                model_number = "9611";
                model = "9611";
            }},
            new special_map_entry() {{
                model_number = "9810";
                model = "9810";
            }},
            new special_map_entry() {{
                model_number = "9820";
                model = "9820";
            }},
            new special_map_entry() {{
                model_number = "9825";
                model = "9825";
            }},
    };

    /**
     * Leaves every service, the package name and jiffyHz unset. The pure string decoders such as
     * DecodeChipsetFromOther still work, while the service-backed getters fall back to their empty
     * or default results.
     */
    protected DeviceInfoHelper() {
        context = null;
    }

    /**
     * Must receive a non-null Context; the first getSystemService call dereferences it with no
     * guard, so null throws here rather than later.
     */
    public DeviceInfoHelper(Context context) {
        this.context = context;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Os.sysconf is only available from Lollipop, hence the version gate. Typical devices
        // report 100 ticks per second, which GetStartTime uses to turn /proc start ticks into
        // seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            jiffyHz = Os.sysconf(OsConstants._SC_CLK_TCK);
        // Caching the package manager and package name here lets GetVersionCode and GetGuid skip
        // the context entirely.
        pm = context.getPackageManager();
        packageName = context.getPackageName();
    }

    /**
     * 获取当前网络类型（2G/3G/4G/5G/WIFI/N/A/Unknown）
     */
    public String GetNetworkType() {
        // "Unknown" is returned for a connected network that is neither Wi-Fi nor mobile, for a
        // mobile subtype not listed below, and when any call in the block throws.
        String netWorkName = "Unknown";
        try {
            // Under the protected constructor cm is null; the resulting exception is caught below
            // and the method returns "Unknown".
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Any case with no active network, or one that is not connected, returns "N/A" through
            // the else branch, which sets it apart from an unrecognized connected network.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
                    return "WIFI";
                } else if (networkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
                    // The subtype is only read for mobile networks; the 2G and 5G cases set
                    // netWorkName and break to the final return, while the 3G and 4G cases return
                    // directly, and both routes give the same string.
                    int networkType = networkInfo.getSubtype();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            netWorkName = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            netWorkName = "3G";
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        // The constant is written as a literal 19 because the named constant is
                        // not public in the platform SDK; carrier aggregation is reported as 4G
                        // along with LTE and IWLAN.
                        case 19: //TelephonyManager.NETWORK_TYPE_LTE_CA
                            netWorkName = "4G";
                            return "4G";
                        case TelephonyManager.NETWORK_TYPE_NR:
                            netWorkName = "5G";
                            break;
                    }
                }
            } else {
                // Reached when getActiveNetworkInfo gives null or the network is not connected.
                return "N/A";
            }
        } catch (Exception e) {
            Log.d(TAG, "GetNetworkType failed");
        }
        return netWorkName;
    }

    /**
     * 获取手机运营商信息
     */
    public String GetNetworkProvider() {
        // Returns "" when tm is null or the call throws; otherwise whatever the telephony service
        // reports, which itself may be empty without a SIM.
        String result = "";
        try {
            result = tm.getNetworkOperatorName();
        } catch (Exception e) {
            Log.d(TAG, "GetNetworkProvider failed");
        }
        return result;
    }

    /**
     * 获取应用启动时间
     */
    public long GetStartTime() {
        // Returns the estimated process start as Unix epoch seconds, or 0 when the stat file is
        // missing, jiffyHz is 0, the line is too short, or parsing throws.
        long startTimeSeconds = 0;
        // Per-process stat file for this process, whose single line holds space-separated fields,
        // including the start time in clock ticks since boot.
        String startTimeFilename = "/proc/" + android.os.Process.myPid() + "/stat";
        File statFile = new File(startTimeFilename);
        // Checking jiffyHz here prevents a division by zero on devices where sysconf was not
        // called.
        if (statFile.exists() && jiffyHz != 0) {
            try {
                RandomAccessFile rf = new RandomAccessFile(startTimeFilename, "r");
                String line = rf.readLine();
                rf.close();
                // Splits on single spaces, so fields[21] is the 22nd field, the process start time
                // counted in clock ticks after boot.
                String[] fields = line.split(" ");
                // The stat line normally has 52 fields; requiring at least 50 guards the index
                // access and rejects truncated or malformed lines.
                if (fields.length >= 50) {
                    // Ticks are converted to whole seconds since boot with integer division. For
                    // example, 123400 ticks at 100 Hz gives 1234 seconds.
                    long startSeconds = Long.parseLong(fields[21]) / jiffyHz;
                    // elapsedRealtime counts from boot and includes deep sleep, which matches the
                    // base of the stat start time. For example, 5000000 ms gives 5000 seconds, so
                    // with the start at 1234 the process has run 3766 seconds.
                    long uptimeSeconds = SystemClock.elapsedRealtime() / 1000;
                    long processUptimeSeconds = uptimeSeconds - startSeconds;
                    // Subtracting the process's running time from the current wall clock yields
                    // the start time in epoch seconds. The seconds truncation in each step can
                    // leave the result off by about a second.
                    startTimeSeconds = System.currentTimeMillis() / 1000 - processUptimeSeconds;
                }
            } catch (Exception e) {
                Log.d(TAG, "Cannot read start time at path: " + startTimeFilename);
                Log.e(TAG, e.toString());
            }
        }
        return startTimeSeconds;
    }

    //获取版本代码
    public String GetVersionCode() {
        // Returns the version code as a decimal string, or "" when pm is null, the package name is
        // null, or the lookup throws, for instance with NameNotFoundException.
        try {
            if (pm != null && packageName != null && packageName != "") {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                long version = 0;
                // Before API 28 only the int versionCode exists; from P on, getLongVersionCode
                // also includes the high 32 bits. Both paths feed the same long, so the string
                // format does not change.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    version = pi.versionCode;
                } else {
                    version = pi.getLongVersionCode();
                }
                // Concatenating with "" converts the long to its decimal text, for example 42
                // becomes "42".
                return version + "";
            }
        } catch (Exception e) {
            Log.d(TAG, "Get Version Code failed :" + e.toString());
        }
        return "";
    }

    //用应用安装时间以及PID来生成新版本的Guid字段
    public String GetGuid() {
        // Builds an identifier from install time and process id, so it stays fixed for one process
        // but changes whenever the app runs under a new pid.
        try {
            String key = "";
            if (pm != null && packageName != null && packageName != "") {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                // The key is the first install time in milliseconds, a dash, and the pid, for
                // example "1700000000000-4321".
                key = pi.firstInstallTime + "-" + android.os.Process.myPid();
                // MD5 gives 16 bytes, which bytesToHexString turns into 32 lowercase hex
                // characters. getBytes uses the platform default charset, which does not matter
                // here because the key is only digits and a dash.
                byte[] value = MessageDigest.getInstance("MD5").digest(key.getBytes());
                // The "v1-" prefix brings the result to 35 characters; callers get "" instead if
                // any step throws.
                String strvalue = "v1-" + bytesToHexString(value);
                Log.d(TAG, "Guid - key : " + key);
                Log.d(TAG, "Guid - value : " + strvalue);
                return strvalue;
            }
        } catch (Exception e) {
            Log.d(TAG, "Get guid failed :" + e.toString());
        }
        return "";
    }

    /**
     * Converts each byte to two lowercase hex digits in order. It returns null, not "", for a null
     * or empty array, so callers that concatenate the result would produce the text "null".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // The builder is created before this guard but is left unused when the method returns
        // early.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255, so byte -1 becomes 255 and
            // prints as "ff" instead of a sign-extended "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops leading zeros, so a value like 5 comes out as "5" and gets
            // a 0 in front here to keep every byte at two characters, giving "05".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    //获取CDMA网络的国家或者地区编号
    private String getCDMACountryIso() {
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection; if the class or method cannot be found, the exception is caught and the
            // method returns "".
            Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = SystemPropertiesClass.getMethod("get", String.class);
            //获取CDMA的HOME或SID人工配置字段(这个字段是前3位是MCC编号,MCC编号可以决定运营商所对应国家或地区)
            String operator = (String) get.invoke(SystemPropertiesClass, "ro.cdma.home.operator.numeric");
            //不能保证运营商会配置这个字段，让我们小心的判断它的真确性
            if (operator.length() < 3) return "";
            // The first three digits are read as a mobile country code and mapped to an uppercase
            // two-letter region. For example, "46003" gives 460 and returns "CN". Codes with no
            // case fall out of the switch to "", and non-digit text throws NumberFormatException,
            // which is caught with the same result.
            switch (Integer.parseInt(operator.substring(0, 3))) {
                case 204:
                    return "NL";
                case 232:
                    return "AT";
                case 247:
                    return "LV";
                case 255:
                    return "UA";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 310:
                case 311:
                case 312:
                case 316:
                    //美国运营商
                    return "US";
                case 330:
                    return "PR";
                case 414:
                    return "MM";
                case 434:
                    return "UZ";
                case 450:
                    return "KR";
                case 455:
                    return "MO";
                case 460:
                    return "CN";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
            }
        } catch (Exception e) {
            Log.d(TAG, "Get CDMA country code failed: " + e.toString());
        }
        return "";
    }

    //获取用户所在国家/地区代号
    public String GetArea() {
        // The result is lowercase when a two-letter code is found; otherwise it is whatever the
        // last lookup returned, which can be "", a string of the wrong length, or null.
        String ISO = "";
        try {
            //GSM网络下数据比较准确
            ISO = tm.getSimCountryIso();
            // The SIM country is tried first; only a missing or non-two-letter value moves on to
            // the phone-type-based fallback.
            if (ISO == null || ISO.length() != 2) {
                //CDMA网络没有写SdmCard信息，只能调用下面的函数结合系统配置来弥补
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    ISO = getCDMACountryIso();
                } else {
                    ISO = tm.getNetworkCountryIso();
                }
                // getCDMACountryIso returns either "" or a two-letter code, so on the CDMA branch
                // this check fails only on "" and returns it unchanged.
                if (ISO == null || ISO.length() != 2) {
                    // 无法获取有效的国家代码，原样返回
                    return ISO;
                }
                // The CDMA table returns uppercase codes, so lowercasing here makes both fallback
                // sources match the lowercase form of the SIM path.
                return ISO.toLowerCase();
            }
            Log.d(TAG, "Get country code Success: " + ISO);
            return ISO.toLowerCase();
        } catch (Exception e) {
            Log.d(TAG, "Get country code failed: " + e.toString());
        }
        return ISO;
    }

    /**
     * Build.DISPLAY is the build display label set by the system image and needs no context, so it
     * also works under the protected constructor.
     */
    public String GetRom() {
        return Build.DISPLAY;
    }

    //获取安卓设备名称
    public String GetDeviceName() {
        // Keys are tried in order, and the first non-empty value wins; if a key's lookup throws,
        // it is logged and the loop moves on to the next key instead of aborting.
        String[] keys = {"device_name", "bluetooth_name"};
        for (String key : keys) {
            String deviceName = null;
            try {
                deviceName = Settings.Secure.getString(context.getContentResolver(), key);
            } catch (Exception e) {
                Log.d(TAG, "Fetching device name failed: " + e);
            }
            // Null and "" are both skipped, so the method returns "" only when neither key yields
            // text.
            if (deviceName != null && !deviceName.equals("")) {
                return deviceName;
            }
        }
        return "";
    }

    //获取CPU信息
    public String GetSocName() {
        // GetHardWareInfo runs on every call, so each call rereads /proc/cpuinfo and the
        // properties and overwrites the shared fields before decoding.
        try {
            GetHardWareInfo();
            Log.d(TAG, "proc_cpuinfo_hardware: " + proc_cpuinfo_hardware);
            Log.d(TAG, "ro_soc_model: " + ro_soc_model);
            Log.d(TAG, "ro_product_board: " + ro_product_board);
            Log.d(TAG, "ro_board_platform: " + ro_board_platform);
            Log.d(TAG, "ro_mediatek_platform: " + ro_mediatek_platform);
            Log.d(TAG, "ro_arch: " + ro_arch);
            Log.d(TAG, "ro_chipname: " + ro_chipname);
            Log.d(TAG, "ro_hardware_chipname: " + ro_hardware_chipname);

            ChipsetInfo chipset = null;

            // The cpuinfo Hardware line is decoded first with its own token-splitting decoder; the
            // property values after it each go through DecodeChipsetFromOther, and the first
            // non-null result ends the chain.
            chipset = DecodeChipsetFromProcCpuinfoHardware(proc_cpuinfo_hardware);
            if (!Objects.equals(chipset, null)) {
                return chipset.toString();
            }
            // The board platform is tried before the product board, and both come before the
            // chipname properties, so when several values decode, the earlier source decides the
            // name.
            chipset = DecodeChipsetFromOther(ro_soc_model);
            if (!Objects.equals(chipset, null)) {
                return chipset.toString();
            }
            chipset = DecodeChipsetFromOther(ro_board_platform);
            if (!Objects.equals(chipset, null)) {
                return chipset.toString();
            }
            chipset = DecodeChipsetFromOther(ro_product_board);
            if (!Objects.equals(chipset, null)) {
                return chipset.toString();
            }
            chipset = DecodeChipsetFromOther(ro_chipname);
            if (!Objects.equals(chipset, null)) {
                return chipset.toString();
            }
            chipset = DecodeChipsetFromOther(ro_hardware_chipname);
            if (!Objects.equals(chipset, null)) {
                return chipset.toString();
            }
            // The mediatek platform property only goes through Match_mt, and ro_arch only through
            // Match_exyons, so these narrow checks run after every general decoder has failed.
            chipset = DecodeChipsetFromRoMediatekPlatform(ro_mediatek_platform);
            if (!Objects.equals(chipset, null)) {
                return chipset.toString();
            }
            // For example, an ro_arch of "exynos9810" reaches this point only if every earlier
            // source was empty or undecodable, and it then yields model "9810".
            chipset = DecodeChipsetFromRoArch(ro_arch);
            if (!Objects.equals(chipset, null)) {
                return chipset.toString();
            }

            //如果未识别，则原样返回
            if (!proc_cpuinfo_hardware.isEmpty()) {
                return proc_cpuinfo_hardware;
            }
            // When nothing decodes, the first non-empty raw value is returned as it is, checked in
            // a different order from the decoders: cpuinfo hardware, soc model, board platform,
            // mediatek platform, arch, chipname, hardware chipname, and last the product board.
            if (!ro_soc_model.isEmpty()) {
                return ro_soc_model;
            }
            if (!ro_board_platform.isEmpty()) {
                return ro_board_platform;
            }
            if (!ro_mediatek_platform.isEmpty()) {
                return ro_mediatek_platform;
            }
            if (!ro_arch.isEmpty()) {
                return ro_arch;
            }
            if (!ro_chipname.isEmpty()) {
                return ro_chipname;
            }
            if (!ro_hardware_chipname.isEmpty()) {
                return ro_hardware_chipname;
            }
            if (!ro_product_board.isEmpty()) {
                return ro_product_board;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        // Reached when every raw value is empty or when an exception, such as a null field value
        // reaching the decoders, is caught above.
        return "Unknown";
    }

    /**
     * 通用设备的CPU型号解析
     */
    protected ChipsetInfo DecodeChipsetFromProcCpuinfoHardware(String input) {
        // Two passes are made: each comma- or space-separated token is tried against the
        // single-word matchers, and then the whole line is tried against the matchers that expect
        // a multi-word or exact form. A null input throws in split, and GetSocName catches that.
        ChipsetInfo chipset = null;
        //可能有带空格和逗号的多个匹配
        String[] SeparatedStrings = input.split("[,\\s]+"); // 使用正则表达式作为分隔符，可以处理逗号和多个空格的情况
        // Tokens are scanned left to right, and for each token the matchers run in a fixed order;
        // the first non-null result returns. For "vendor sm8250", "vendor" fails them all, then
        // "sm8250" fails Match_msm_apq on length and Match_sdm on prefix before Match_sm maps it
        // to model 865.
        for (String chipset_string : SeparatedStrings) {
            // Match_msm_apq runs before Match_special_qualcomm, and the order still works for
            // "msmnile": it has the msm prefix and seven characters, but its tail "nile" is not in
            // the table, so it returns null and the special table then maps it to 855.
            chipset = Match_msm_apq(chipset_string);
            if (!Objects.equals(chipset, null)) return chipset;

            chipset = Match_sdm(chipset_string);
            if (!Objects.equals(chipset, null)) return chipset;

            chipset = Match_sm(chipset_string);
            if (!Objects.equals(chipset, null)) return chipset;

            chipset = Match_special_qualcomm(chipset_string);
            if (!Objects.equals(chipset, null)) return chipset;

            chipset = Match_mt(chipset_string);
            if (!Objects.equals(chipset, null)) return chipset;

            chipset = Match_kirin(chipset_string);
            if (!Objects.equals(chipset, null)) return chipset;

            chipset = Match_special_hisilicon(chipset_string);
            if (!Objects.equals(chipset, null)) return chipset;

            chipset = Match_exyons(chipset_string);
            if (!Objects.equals(chipset, null)) return chipset;

            chipset = Match_unisoc(chipset_string);
            if (!Objects.equals(chipset, null)) return chipset;
        }

        // Match_samsung_exyons needs its two-word prefix followed by a number, which splitting
        // would have broken into separate tokens, so it only runs on the whole line. Match_exyons,
        // Match_universal and Match_s5e also run here on the unsplit text.
        chipset = Match_samsung_exyons(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_exyons(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_universal(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_s5e(input);
        if (!Objects.equals(chipset, null)) return chipset;
        return null;
    }

    /**
     * Unlike the cpuinfo decoder, this one never splits its input, so it suits single-valued
     * properties; the whole string must match one matcher's exact form. The order runs from the
     * exact-length checks first to Match_unisoc last.
     */
    protected ChipsetInfo DecodeChipsetFromOther(String input) {
        ChipsetInfo chipset = null;
        chipset = Match_msm_apq(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_sdm(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_sm(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_special_qualcomm(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_mt(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_kirin(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_special_hisilicon(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_samsung_exyons(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_exyons(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_universal(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_s5e(input);
        if (!Objects.equals(chipset, null)) return chipset;
        chipset = Match_unisoc(input);
        if (!Objects.equals(chipset, null)) return chipset;
        return null;
    }

    /**
     * 根据ro.arch解析Exynos芯片
     */
    private ChipsetInfo DecodeChipsetFromRoArch(String input) {
        // Only Match_exyons is tried, so an ro_arch value decodes only when it starts with that
        // six-letter prefix and is at least nine characters long.
        ChipsetInfo chipset = null;
        chipset = Match_exyons(input);
        if (!Objects.equals(chipset, null)) return chipset;
        return null;
    }

    /**
     * MTK设备的Mediatek平台解析
     */
    private ChipsetInfo DecodeChipsetFromRoMediatekPlatform(String input) {
        // Limited to Match_mt, which can also accept unlisted models, so any mt-prefixed value of
        // letters, digits and slashes gives a result here.
        ChipsetInfo chipset = null;
        chipset = Match_mt(input);
        if (!Objects.equals(chipset, null)) return chipset;
        return null;
    }

    //MSM芯片：
    private ChipsetInfo Match_msm_apq(String input) {
        // This table is rebuilt on every call as a new array of anonymous subclass instances. The
        // key is the four characters after the three-letter prefix, and several keys map to the
        // same model, as 8274, 8674, 8974 and 8074 all map to "800".
        final special_map_entry[] chipset_model_mappings = new special_map_entry[]{
                new special_map_entry() {{
                    model_number = "8909";
                    model = "210";
                }},
                new special_map_entry() {{
                    model_number = "8916";
                    model = "410";
                }},
                new special_map_entry() {{
                    model_number = "8929";
                    model = "415";
                }},
                new special_map_entry() {{
                    model_number = "8917";
                    model = "425";
                }},
                new special_map_entry() {{
                    model_number = "8920";
                    model = "427";
                }},
                new special_map_entry() {{
                    model_number = "8937";
                    model = "430";
                }},
                new special_map_entry() {{
                    model_number = "8940";
                    model = "435";
                }},

                new special_map_entry() {{
                    model_number = "8936";
                    model = "610";
                }},
                new special_map_entry() {{
                    model_number = "8939";
                    model = "615";
                }},
                new special_map_entry() {{
                    model_number = "8952";
                    model = "617";
                }},
                new special_map_entry() {{
                    model_number = "8953";
                    model = "625";
                }},
                new special_map_entry() {{
                    model_number = "8956";
                    model = "650";
                }},
                new special_map_entry() {{
                    model_number = "8976";
                    model = "652";
                }},

                new special_map_entry() {{
                    model_number = "8274";
                    model = "800";
                }},
                new special_map_entry() {{
                    model_number = "8674";
                    model = "800";
                }},
                new special_map_entry() {{
                    model_number = "8974";
                    model = "800";
                }},
                new special_map_entry() {{
                    model_number = "8992";
                    model = "808";
                }},
                new special_map_entry() {{
                    model_number = "8994";
                    model = "810";
                }},
                new special_map_entry() {{
                    model_number = "8996";
                    model = "820";
                }},
                new special_map_entry() {{
                    model_number = "8996";
                    model = "820";
                }},
                new special_map_entry() {{
                    model_number = "8998";
                    model = "835";
                }},

                new special_map_entry() {{
                    model_number = "8064";
                    model = "600";
                }},
                new special_map_entry() {{
                    model_number = "8074";
                    model = "800";
                }},
                new special_map_entry() {{
                    model_number = "8084";
                    model = "805";
                }},

        };

        try {
            // Only exactly seven characters pass, a three-letter prefix plus four characters, so
            // "msm8953" is accepted and "msm8953pro" is not.
            if (input.length() != 7) return null;
            // The prefix test ignores case, but the table lookup below uses exact equals, which
            // works here because the keys are digits.
            if (!input.toLowerCase().startsWith("msm") && !input.toLowerCase().startsWith("apq")) return null;

            //数据有效，继续匹配
            String model_number = input.substring(3, 7);
            // A linear scan where the first matching key wins; there is no fallback, so an
            // unlisted tail such as "nile" returns null.
            for (int i = 0; i < chipset_model_mappings.length; i++) {
                // The anonymous ChipsetInfo initializer can only capture effectively final locals,
                // so the loop index is copied to j before it is used inside.
                final int j = i;
                if (chipset_model_mappings[i].model_number.equals(model_number)) {
                    // For example, "apq8064" gives the tail "8064", which maps to model "600" with
                    // an empty suffix.
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.qualcomm;
                        model = chipset_model_mappings[j].model;
                        suffix = chipset_model_mappings[j].suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return null;
    }

    //SDM系列
    private ChipsetInfo Match_sdm(String input) {
        try {
            //数据切割
            if (!input.toLowerCase().startsWith("sdm")) return null;
            // Six characters are the prefix plus three more; a seventh is allowed so that a
            // trailing G can be read. Longer names such as "SDMMAGPIE" are rejected here and left
            // to Match_special_qualcomm.
            if (input.length() != 6 && input.length() != 7) return null;

            //数据有效，继续切割
            String _model = input.substring(3, 6);

            //数据有效，继续
            if (input.length() == 7 && input.charAt(6) == 'G') {
                // The seventh character must be an uppercase G to become the suffix. "sdm730G"
                // yields model "730" with suffix "G", while "sdm710x" takes the else branch and
                // yields plain "710". The three model characters are not checked to be digits.
                return new ChipsetInfo() {{
                    vendor = ChipsetVendorEnum.qualcomm;
                    model = _model;
                    suffix = "G";
                }};
            } else {
                return new ChipsetInfo() {{
                    vendor = ChipsetVendorEnum.qualcomm;
                    model = _model;
                }};
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    //SM系列
    private ChipsetInfo Match_sm(String input) {
        // Keys are the four characters after "sm". Several entries set the model to a single digit
        // and put the generation wording in the suffix with its own leading space or sign, so
        // toString prints for example "8 Gen 2" or "7+ Gen 2".
        final special_map_entry[] chipset_model_mappings = new special_map_entry[]{
                //4系列
                new special_map_entry() {{
                    model_number = "4250";
                    model = "460";
                }},
                new special_map_entry() {{
                    model_number = "4350";
                    model = "480";
                }},
                new special_map_entry() {{
                    model_number = "4375";
                    model = "4";
                    suffix = " Gen 1";
                }},
                new special_map_entry() {{
                    model_number = "4450";
                    model = "4";
                    suffix = " Gen 2";
                }},
                new special_map_entry() {{
                    model_number = "4635";
                    model = "4";
                    suffix = "s Gen 2";
                }},

                //6系列
                new special_map_entry() {{
                    model_number = "6115";
                    model = "662";
                }},
                new special_map_entry() {{
                    model_number = "6125";
                    model = "665";
                }},
                new special_map_entry() {{
                    model_number = "6150";
                    model = "675";
                }},
                new special_map_entry() {{
                    model_number = "6225";
                    model = "680";
                }},
                new special_map_entry() {{
                    model_number = "6350";
                    model = "690";
                }},
                new special_map_entry() {{
                    model_number = "6375";
                    model = "695";
                }},
                new special_map_entry() {{
                    model_number = "6450";
                    model = "6";
                    suffix = " Gen 1";
                }},
                new special_map_entry() {{
                    model_number = "6475";
                    model = "6";
                    suffix = " Gen 3";
                }},

                //7系列
                new special_map_entry() {{
                    model_number = "7125";
                    model = "720";
                    suffix = "G";
                }},
                new special_map_entry() {{
                    model_number = "7150";
                    model = "730";
                    suffix = "G";
                }},
                new special_map_entry() {{
                    model_number = "7225";
                    model = "750";
                    suffix = "G";
                }},
                new special_map_entry() {{
                    model_number = "7250";
                    model = "765";
                    suffix = "G";
                }},
                new special_map_entry() {{
                    model_number = "7325";
                    model = "778";
                    suffix = "G";
                }},
                new special_map_entry() {{
                    model_number = "7350";
                    model = "780";
                    suffix = "G";
                }},
                new special_map_entry() {{
                    model_number = "7450";
                    model = "7";
                    suffix = " Gen 1";
                }},
                new special_map_entry() {{
                    model_number = "7435";
                    model = "7";
                    suffix = "s Gen 2";
                }},
                new special_map_entry() {{
                    model_number = "7475";
                    model = "7";
                    suffix = "+ Gen 2";
                }},
                new special_map_entry() {{
                    model_number = "7550";
                    model = "7";
                    suffix = " Gen 3";
                }},
                new special_map_entry() {{
                    model_number = "7675";
                    model = "7";
                    suffix = "+ Gen 3";
                }},
                new special_map_entry() {{
                    model_number = "7635";
                    model = "7";
                    suffix = "s Gen 3";
                }},

                //8系列
                new special_map_entry() {{
                    model_number = "8150";
                    model = "855";
                }},
                new special_map_entry() {{
                    model_number = "8250";
                    model = "865";
                }},
                new special_map_entry() {{
                    model_number = "8350";
                    model = "888";
                }},
                new special_map_entry() {{
                    model_number = "8450";
                    model = "8";
                    suffix = " Gen 1";
                }},
                new special_map_entry() {{
                    model_number = "8475";
                    model = "8";
                    suffix = "+ Gen 1";
                }},
                new special_map_entry() {{
                    model_number = "8550";
                    model = "8";
                    suffix = " Gen 2";
                }},
                new special_map_entry() {{
                    model_number = "8650";
                    model = "8";
                    suffix = " Gen 3";
                }},
                new special_map_entry() {{
                    model_number = "8635";
                    model = "8";
                    suffix = "s Gen 3";
                }},
                new special_map_entry() {{
                    model_number = "8750";
                    model = "8";
                    suffix = " Elite";
                }},
        };

        try {
            // Exactly six characters are needed, so variants such as "SM8150_Plus" or "SM8250-AC"
            // fall through here and are matched by Match_special_qualcomm instead.
            if (input.length() != 6) return null;
            if (!input.toLowerCase().startsWith("sm")) return null;

            //数据有效，继续匹配
            String model_number = input.substring(2, 6);
            // For example, "SM8250" has its tail "8250" matched exactly and becomes model "865".
            // Unlisted tails return null rather than a generic result.
            for (int i = 0; i < chipset_model_mappings.length; i++) {
                final int j = i;
                if (chipset_model_mappings[i].model_number.equals(model_number)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.qualcomm;
                        model = chipset_model_mappings[j].model;
                        suffix = chipset_model_mappings[j].suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return null;
    }

    //特殊型号
    private ChipsetInfo Match_special_qualcomm(String input) {
        // Holds whole-string names: code names and variant spellings that the pattern matchers
        // reject by length or prefix. The comparison ignores case, so "KONA" and "kona" both map
        // to 865.
        final special_map_entry[] special_map_models = new special_map_entry[]{
                //4系列
                new special_map_entry() {{
                    model_number = "holi";
                    model = "480";
                }},

                //6系列
                new special_map_entry() {{
                    model_number = "BENGAL";
                    model = "662";
                }},
                new special_map_entry() {{
                    model_number = "TRINKET";
                    model = "665";
                }},
                new special_map_entry() {{
                    model_number = "TRINKET-IOT";
                    model = "665";
                }},
                new special_map_entry() {{
                    model_number = "KHAJE";
                    model = "680";
                }},

                //7系列
                new special_map_entry() {{
                    model_number = "ATOLL-AB";
                    model = "720";
                    suffix = "G";
                }},
                new special_map_entry() {{
                    model_number = "SDMMAGPIE";
                    model = "730";
                    suffix = "G";
                }},
                new special_map_entry() {{
                    model_number = "LAGOON";
                    model = "750";
                    suffix = "G";
                }},
                new special_map_entry() {{
                    model_number = "LITO";
                    model = "765";
                }},

                //8系列
                new special_map_entry() {{
                    model_number = "msmnile";
                    model = "855";
                }},
                new special_map_entry() {{
                    model_number = "SDM855Plus";
                    model = "855";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "SM8150_Plus";
                    model = "855";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "SM8150P";
                    model = "855";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "kona";
                    model = "865";
                }},
                new special_map_entry() {{
                    model_number = "KONA-IOT";
                    model = "865";
                }},
                new special_map_entry() {{
                    model_number = "SD865";
                    model = "865";
                }},
                new special_map_entry() {{
                    model_number = "SM8250_AC";
                    model = "870";
                }},
                new special_map_entry() {{
                    model_number = "SM8250-AC";
                    model = "870";
                }},
                new special_map_entry() {{
                    model_number = "lahaina";
                    model = "888";
                }},
                new special_map_entry() {{
                    model_number = "SM6115-AC";
                    model = "6";
                    suffix = "s Gen 1";
                }},
                new special_map_entry() {{
                    model_number = "SM6115_AC";
                    model = "6";
                    suffix = "s Gen 1";
                }},
                new special_map_entry() {{
                    model_number = "SM6375-AC";
                    model = "6";
                    suffix = "s Gen 3";
                }},
                new special_map_entry() {{
                    model_number = "SM6375_AC";
                    model = "6";
                    suffix = "s Gen 3";
                }},
                new special_map_entry() {{
                    model_number = "SM8350AC";
                    model = "888";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "kalama";
                    model = "8";
                    suffix = " Gen 2";
                }},
                new special_map_entry() {{
                    model_number = "pineapple";
                    model = "8";
                    suffix = " Gen 3";
                }},

        };

        try {
            for (int i = 0; i < special_map_models.length; i++) {
                final int j = i;
                // The entire input must equal the key apart from case; a name embedded in a longer
                // token, such as "kona-board", does not match.
                if (special_map_models[i].model_number.equalsIgnoreCase(input)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.qualcomm;
                        model = special_map_models[j].model;
                        suffix = special_map_models[j].suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return null;
    }

    //MediaTek芯片：
    private ChipsetInfo Match_mt(String input) {
        // Keys are everything after the "mt" or "mtk" prefix, and some include a slash-separated
        // variant such as "6761V/WE". The comparison ignores case, and the first matching row in
        // array order wins. Model, prefix and suffix all come from the row, so "6877" prints
        // prefix, then "900".
        final special_map_entry[] chipset_model_mappings = new special_map_entry[]{
                new special_map_entry() {{
                    model_number = "6795";
                    model = "10";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6797";
                    model = "20";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6797M";
                    model = "20";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6797D";
                    model = "23";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6797T";
                    model = "25";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6797X";
                    model = "27";
                    prefix = "X";
                }},
                new special_map_entry() {{
                    model_number = "6799";
                    model = "30";
                    prefix = "X";
                }},

                //Helio A/P系列
                new special_map_entry() {{
                    model_number = "6761V/WE";
                    model = "20";
                    prefix = "A";
                }},
                new special_map_entry() {{
                    model_number = "6761V/WAB";
                    model = "22";
                    prefix = "A";
                }},
                new special_map_entry() {{
                    model_number = "6761V/WBB";
                    model = "22";
                    prefix = "A";
                }},
                new special_map_entry() {{
                    model_number = "6762V/WB";
                    model = "25";
                    prefix = "A";
                }},
                new special_map_entry() {{
                    model_number = "6762V/WD";
                    model = "25";
                    prefix = "A";
                }},
                new special_map_entry() {{
                    model_number = "6755";
                    model = "10";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6755M";
                    model = "10";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6755V/C";
                    model = "10";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6755V/CM";
                    model = "10";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6755T";
                    model = "15";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6755S";
                    model = "18";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6757";
                    model = "20";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6757CD";
                    model = "25";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6762";
                    model = "22";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6762V/CA";
                    model = "22";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6762V/CB";
                    model = "22";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6762V/CN";
                    model = "22";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6762V/CR";
                    model = "22";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6762V/WA";
                    model = "22";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6762V/WR";
                    model = "22";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6763T";
                    model = "23";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6763V/CT";
                    model = "23";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6763V/V";
                    model = "23";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6758";
                    model = "30";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6765";
                    model = "35";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6765V/CA";
                    model = "35";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6765V/CB";
                    model = "35";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6765V/WA";
                    model = "35";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6765V/WB";
                    model = "35";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6771";
                    model = "60";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6771V/C";
                    model = "60";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6771V/W";
                    model = "60";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6768";
                    model = "65";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6768V/CA";
                    model = "65";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6771V/CT";
                    model = "70";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6771V/WT";
                    model = "70";
                    prefix = "P";
                }},

                new special_map_entry() {{
                    model_number = "6779";
                    model = "90";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6779V/CU";
                    model = "90";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6779V/CE";
                    model = "90";
                    prefix = "P";
                }},
                new special_map_entry() {{
                    model_number = "6779V/CV";
                    model = "95";
                    prefix = "P";
                }},

                //Helio G系列
                new special_map_entry() {{
                    model_number = "6762G";
                    model = "25";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6765G";
                    model = "35";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6765V/XBA";
                    model = "36";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6765H";
                    model = "37";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769V/CB";
                    model = "70";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769V/WB";
                    model = "70";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769T";
                    model = "80";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769V/CT";
                    model = "80";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769V/CU";
                    model = "80";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769Z";
                    model = "85";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769V/CZ";
                    model = "85";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6769H";
                    model = "88";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6785V/CC";
                    model = "90";
                    prefix = "G";
                    suffix = "T";
                }},
                new special_map_entry() {{
                    model_number = "6785";
                    model = "95";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6785V/CD";
                    model = "95";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6781";
                    model = "96";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6781V/CD";
                    model = "96";
                    prefix = "G";
                }},
                new special_map_entry() {{
                    model_number = "6789";
                    model = "99";
                    prefix = "G";
                }},

                //Dimensity 7系列开始
                new special_map_entry() {{
                    model_number = "6833";
                    model = "700";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6833V/ZA";
                    model = "700";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6833V/NZA";
                    model = "700";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6853V/ZA";
                    model = "720";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6853V/NZA";
                    model = "720";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6853V/TNZA";
                    model = "800";
                    prefix = "Dimensity ";
                    suffix = "U";
                }},
                new special_map_entry() {{
                    model_number = "6853T";
                    model = "800";
                    prefix = "Dimensity ";
                    suffix = "U";
                }},
                new special_map_entry() {{
                    model_number = "6873";
                    model = "800";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6833V/PNZA";
                    model = "810";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6833P";
                    model = "810";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6833GP";
                    model = "810";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6875";
                    model = "820";
                    prefix = "Dimensity ";
                }},
                //Dimensity 9系列开始
                new special_map_entry() {{
                    model_number = "6877";
                    model = "900";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6877V/ZA";
                    model = "900";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6877T";
                    model = "920";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6877V/TZA";
                    model = "920";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6855";
                    model = "930";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6883Z/CZA";
                    model = "1000";
                    prefix = "Dimensity ";
                    suffix = "C";
                }},
                new special_map_entry() {{
                    model_number = "6885Z/CZA";
                    model = "1000";
                    prefix = "Dimensity ";
                    suffix = "L";
                }},
                new special_map_entry() {{
                    model_number = "6889";
                    model = "1000";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6889Z/CZA";
                    model = "1000";
                    prefix = "Dimensity ";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "6877V/TTZA";
                    model = "1080";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6891";
                    model = "1100";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6891Z/CZA";
                    model = "1100";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6893";
                    model = "1200";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6893Z/CZA";
                    model = "1200";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6893Z";
                    model = "1300";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6835";
                    model = "6100";
                    prefix = "Dimensity ";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "6835V/ZA";
                    model = "6100";
                    prefix = "Dimensity ";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "8755V/TZB";
                    model = "6100";
                    prefix = "Dimensity ";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "6835T";
                    model = "6300";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6886";
                    model = "7200";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6878";
                    model = "7300";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6878V/ZA";
                    model = "7300";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6895";
                    model = "8000";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6895Z/CZA";
                    model = "8000";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6895Z";
                    model = "8100";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6895Z/TCZA";
                    model = "8100";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6895ZB";
                    model = "8100";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "8795";
                    model = "8100";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "8795Z/TNZA";
                    model = "8100";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6896";
                    model = "8200";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6896Z";
                    model = "8200";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6896Z/CZA";
                    model = "8200";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6897";
                    model = "8300";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6983";
                    model = "9000";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6983Z/CZA";
                    model = "9000";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "8798";
                    model = "9000";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "8798Z/CNZA";
                    model = "9000";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6983W/CZA";
                    model = "9000";
                    prefix = "Dimensity ";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "8798Z/TNZA";
                    model = "9000";
                    prefix = "Dimensity ";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "6985";
                    model = "9200";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6985W/TCZA";
                    model = "9200";
                    prefix = "Dimensity ";
                    suffix = "+";
                }},
                new special_map_entry() {{
                    model_number = "6989";
                    model = "9300";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "6989W/CZA";
                    model = "9300";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "8796";
                    model = "9300";
                    prefix = "Dimensity ";
                }},
                new special_map_entry() {{
                    model_number = "8796W/CNZA";
                    model = "9300";
                    prefix = "Dimensity ";
                }},
                //Kompanio系列开始
                new special_map_entry() {{
                    model_number = "8183";
                    model = "500";
                    prefix = "Kompanio ";
                }},
                new special_map_entry() {{
                    model_number = "8192";
                    model = "820";
                    prefix = "Kompanio ";
                }},
                new special_map_entry() {{
                    model_number = "8791";
                    model = "900";
                    prefix = "Kompanio ";
                    suffix = "T";
                }},
                new special_map_entry() {{
                    model_number = "8195";
                    model = "1200";
                    prefix = "Kompanio ";
                }},
                new special_map_entry() {{
                    model_number = "8195T";
                    model = "1380";
                    prefix = "Kompanio ";
                }},
                new special_map_entry() {{
                    model_number = "8797";
                    model = "1300";
                    prefix = "Kompanio ";
                    suffix = "T";
                }},
                new special_map_entry() {{
                    model_number = "8797Z/CNZA";
                    model = "1300";
                    prefix = "Kompanio ";
                    suffix = "T";
                }},
        };

        try {
            // Rejects anything under six characters, so "mt123" fails before the prefix is
            // examined.
            if (input.length() < 6) return null;
            String model_number = "";
            // "mtk" is tested before "mt" because every mtk string also starts with mt; in the
            // other order, "mtk6789" would leave "k6789" instead of "6789".
            if (input.toLowerCase().startsWith("mtk")) {
                model_number = input.substring(3);
            } else if (input.toLowerCase().startsWith("mt")) {
                model_number = input.substring(2);
            } else {
                return null;
            }

            //数据有效，继续匹配
            if (model_number.length() < 4) return null;
            // The remainder must be at least four characters, so "mtk123" passes the length-six
            // guard above but is rejected here with the three-character tail "123".
            for (int i = 0; i < chipset_model_mappings.length; i++) {
                final int j = i;
                if (chipset_model_mappings[i].model_number.equalsIgnoreCase(model_number)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.mediatek;
                        model = chipset_model_mappings[j].model;
                        prefix = chipset_model_mappings[j].prefix;
                        suffix = chipset_model_mappings[j].suffix;
                    }};
                }
            }

            //如果依然没匹配上，则进一步判断型号字符串的有效性
            for (char subc : model_number.toCharArray()) {
                // The fallback only accepts ASCII letters, digits and '/', so "mt6999" gives a
                // generic result with model "6999", while "mt_6789" or "mt6789 x" return null at
                // the first other character.
                if ((subc >= 'a' && subc <= 'z') || (subc >= 'A' && subc <= 'Z') || subc == '/' || (subc >= '0' && subc <= '9')) {
                    continue;
                }
                return null;
            }

            // The unlisted remainder becomes the model unchanged, keeping its case, with no prefix
            // or suffix, so any mt-prefixed alphanumeric string is reported as that vendor.
            final String final_model = model_number;
            return new ChipsetInfo() {{
                vendor = ChipsetVendorEnum.mediatek;
                model = final_model;
            }};
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    //麒麟处理器
    private ChipsetInfo Match_kirin(String input) {
        try {
            //数据切割
            if (input.length() <= 7 || input.length() >= 12) return null;
            // The length guard above allows 8 to 11 characters, so "kirin" alone or very long
            // strings return null before this prefix test.
            if (!input.toLowerCase().startsWith("kirin")) return null;

            //数据有效，继续切割
            String _model = input.toLowerCase().replace("kirin", "").trim();
            // Every "kirin" occurrence is removed from the lowercased input and the rest trimmed,
            // so "Kirin990" becomes "990" and "kirin 9000" becomes "9000". The remainder is not
            // checked against a table.
            return new ChipsetInfo() {{
                vendor = ChipsetVendorEnum.hisilicon;
                model = _model;
            }};
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    //海思SoC的特殊型号
    private ChipsetInfo Match_special_hisilicon(String input) {
        // Keys are compared after lowercasing the input, so they must be written in lowercase.
        // Some keys appear more than once with different models, and the scan returns the first in
        // array order.
        final special_map_entry[] special_map_models = new special_map_entry[]{
                new special_map_entry() {{
                    model_number = "hi6620oem";
                    model = "910";
                    suffix = "T";
                }},
                new special_map_entry() {{
                    model_number = "hi3751";
                    model = "hi3751";
                }},
                new special_map_entry() {{
                    model_number = "hi3630";
                    model = "920";
                }},
                new special_map_entry() {{
                    model_number = "hi3635";
                    model = "930";
                }},
                new special_map_entry() {{
                    model_number = "hi6220";
                    model = "620";
                }},
                new special_map_entry() {{
                    model_number = "hi6250";
                    model = "650";
                }},
                new special_map_entry() {{
                    model_number = "hi6260";
                    model = "710";
                }},
                new special_map_entry() {{
                    model_number = "hi6620";
                    model = "910";
                }},
                new special_map_entry() {{
                    model_number = "hi3630";
                    model = "925";
                }},
                new special_map_entry() {{
                    model_number = "hi3635";
                    model = "920";
                }},
                new special_map_entry() {{
                    model_number = "hi3650";
                    model = "950";
                }},
                new special_map_entry() {{
                    model_number = "hi3660";
                    model = "960";
                }},
                new special_map_entry() {{
                    model_number = "hi3670";
                    model = "970";
                }},
                new special_map_entry() {{
                    model_number = "hi6290";
                    model = "985";
                }},

        };

        try {
            for (int i = 0; i < special_map_models.length; i++) {
                final int j = i;
                // Exact equality with the lowercased input, so a cpuinfo token "HI3660" still
                // matches the key "hi3660" and prints model "960".
                if (special_map_models[i].model_number.equals(input.toLowerCase())) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.hisilicon;
                        model = special_map_models[j].model;
                        suffix = special_map_models[j].suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return null;
    }

    //三星Exynos处理器
    private ChipsetInfo Match_samsung_exyons(String input) {
        try {
            // The prefix tested below is 14 characters including its inner space, and at least
            // four more characters are required, for example a space and a three-digit number.
            if (input.length() < 18) return null;
            if (!input.toLowerCase().startsWith("samsung exynos")) return null;

            // Everything after the 14-character prefix is trimmed and used as the key. A prefix
            // followed by " 990" gives "990", which the shared table maps to model "990".
            String _model = input.substring(14).trim();
            for (int i = 0; i < chipset_model_mappings_samsung.length; i++) {
                final int j = i;
                if (chipset_model_mappings_samsung[i].model_number.equals(_model)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.samsung;
                        model = chipset_model_mappings_samsung[j].model;
                        prefix = chipset_model_mappings_samsung[j].prefix;
                        suffix = chipset_model_mappings_samsung[j].suffix;
                    }};
                }
            }
            // An unlisted tail of three or more characters still produces a result with that tail
            // as the model and no prefix. Shorter tails return null.
            if (_model.length() >= 3) {
                return new ChipsetInfo() {{
                    vendor = ChipsetVendorEnum.samsung;
                    model = _model;
                }};
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return null;
    }

    private ChipsetInfo Match_exyons(String input) {
        try {
            //数据切割
            if (input.length() < 9) return null;
            // The length guard above needs at least three characters after the six-letter prefix,
            // so "exynos98" is rejected even though it has the prefix.
            if (!input.toLowerCase().startsWith("exynos")) return null;

            //数据有效，继续切割
            String _model = input.substring(6).trim();
            // The tail after the six-letter prefix is trimmed, so "exynos 5420" and "exynos5420"
            // both look up "5420" and print prefix "5 Octa " with model "5420".
            for (int i = 0; i < chipset_model_mappings_samsung.length; i++) {
                final int j = i;
                if (chipset_model_mappings_samsung[i].model_number.equals(_model)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.samsung;
                        model = chipset_model_mappings_samsung[j].model;
                        prefix = chipset_model_mappings_samsung[j].prefix;
                        suffix = chipset_model_mappings_samsung[j].suffix;
                    }};
                }
            }
            // As in Match_samsung_exyons, an unlisted tail becomes a generic model. For example,
            // "exynos2100" is not in the shared table and prints plain "2100".
            if (_model.length() >= 3) {
                return new ChipsetInfo() {{
                    vendor = ChipsetVendorEnum.samsung;
                    model = _model;
                }};
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return null;
    }

    private ChipsetInfo Match_universal(String input) {
        try {
            //数据切割
            if (input.length() != 13 && input.length() != 12) return null;
            // Only 12 or 13 characters pass, the nine-letter prefix plus a three- or
            // four-character number, so "universal7420" and "universal990" are the two accepted
            // shapes.
            if (!input.toLowerCase().startsWith("universal")) return null;

            //数据有效，继续匹配
            String model_number = "";
            // The tail runs from index 9 to the end in both branches; for length 13 that is four
            // characters, such as "7420", and for length 12 three, such as "990". Unlike the other
            // shared-table matchers, there is no generic fallback.
            if (input.length() == 13) model_number = input.substring(9, 13);
            else model_number = input.substring(9, 12);

            for (int i = 0; i < chipset_model_mappings_samsung.length; i++) {
                final int j = i;
                if (chipset_model_mappings_samsung[i].model_number.equals(model_number)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.samsung;
                        model = chipset_model_mappings_samsung[j].model;
                        prefix = chipset_model_mappings_samsung[j].prefix;
                        suffix = chipset_model_mappings_samsung[j].suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return null;
    }

    //关于S5E芯片：s5e8535为exynos1330， s5e9840为exynos2100
    private ChipsetInfo Match_s5e(String input) {
        // Keys are the four characters after "s5e". Most map to a different model number, for
        // example "8535" gives "1330". Prefix and suffix are never set here, so both stay "".
        final special_map_entry[] chipset_model_mappings = new special_map_entry[]{
                new special_map_entry() {{
                    model_number = "9810";
                    model = "9810";
                }},
                new special_map_entry() {{
                    model_number = "9820";
                    model = "9820";
                }},
                new special_map_entry() {{
                    model_number = "9825";
                    model = "9825";
                }},
                new special_map_entry() {{
                    model_number = "3830";
                    model = "850";
                }},
                new special_map_entry() {{
                    model_number = "8805";
                    model = "880";
                }},
                new special_map_entry() {{
                    model_number = "9630";
                    model = "980";
                }},
                new special_map_entry() {{
                    model_number = "9830";
                    model = "990";
                }},
                new special_map_entry() {{
                    model_number = "9815";
                    model = "1080";
                }},
                new special_map_entry() {{
                    model_number = "8825";
                    model = "1280";
                }},
                new special_map_entry() {{
                    model_number = "8535";
                    model = "1330";
                }},
                new special_map_entry() {{
                    model_number = "8835";
                    model = "1380";
                }},
                new special_map_entry() {{
                    model_number = "9840";
                    model = "2100";
                }},
                new special_map_entry() {{
                    model_number = "9925";
                    model = "2200";
                }},
        };
        try {
            // Exactly seven characters are required, so only the three-letter prefix and a
            // four-character code pass, as in "s5e9925".
            if (input.length() != 7) return null;
            if (!input.toLowerCase().startsWith("s5e")) return null;

            //数据有效，继续匹配
            String model_number = input.substring(3).trim();
            // The tail goes through substring(3) and trim, but with the exact length of seven it
            // is always four characters. An unlisted code returns null.
            for (int i = 0; i < chipset_model_mappings.length; i++) {
                final int j = i;
                if (chipset_model_mappings[i].model_number.equals(model_number)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.samsung;
                        model = chipset_model_mappings[j].model;
                        prefix = chipset_model_mappings[j].prefix;
                        suffix = chipset_model_mappings[j].suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return null;
    }

    //Unisoc展锐处理器
    private ChipsetInfo Match_unisoc(String input) {
        try {
            // Lowercasing and trimming lets the case-insensitive comparison below match both
            // "T606" and "t606 ".
            String normalizedInput = input.toLowerCase().trim();
            // A "-unisoc" suffix of seven characters is dropped, so "T606-unisoc" looks up "t606".
            // The cut is counted from the untrimmed input's length.
            if (normalizedInput.endsWith("-unisoc")) normalizedInput = input.toLowerCase().substring(0, input.length() - 7);

            // Built inside the try on each call. Rows pair public names with internal codes that
            // share a model, for example "T606" and "UMS9230" both print the "Tiger T" prefix
            // before "606".
            final special_map_entry[] special_map_models = new special_map_entry[]{
                    new special_map_entry() {{
                        model_number = "SC9830A";
                        model = "9830";
                        prefix = "SC";
                        suffix = "A";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9830";
                        model = "9830";
                        prefix = "SC";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9832A";
                        model = "9832";
                        prefix = "SC";
                        suffix = "A";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9832E";
                        model = "9832";
                        prefix = "SC";
                        suffix = "E";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9850";
                        model = "9850";
                        prefix = "SC";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9850K";
                        model = "9850";
                        prefix = "SC";
                        suffix = "K";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9860";
                        model = "9860";
                        prefix = "SC";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9860GV";
                        model = "9860";
                        prefix = "SC";
                        suffix = "GV";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9863";
                        model = "9863";
                        prefix = "SC";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9863A";
                        model = "9863";
                        prefix = "SC";
                        suffix = "A";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9853I";
                        model = "9853";
                        prefix = "SC";
                        suffix = "I";
                    }},
                    new special_map_entry() {{
                        model_number = "SC9861G-IA";
                        model = "9861";
                        prefix = "SC";
                        suffix = "G-IA";
                    }},

                    //Tiger 取值310  -----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T310";
                        model = "310";
                        prefix = "Tiger T";
                    }},
                    new special_map_entry() {{
                        model_number = "UMS312";
                        model = "310";
                        prefix = "Tiger T";
                    }},

                    //Tiger 取值606  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T606";
                        model = "606";
                        prefix = "Tiger T";
                    }},
                    new special_map_entry() {{
                        model_number = "UMS9230";
                        model = "606";
                        prefix = "Tiger T";
                    }},

                    //Tiger 取值610  ---------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T610";
                        model = "610";
                        prefix = "Tiger T";
                    }},
                    new special_map_entry() {{
                        model_number = "UMS512";
                        model = "610";
                        prefix = "Tiger T";
                    }},

                    //Tiger 取值612  ------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T612";
                        model = "612";
                        prefix = "Tiger T";
                    }},
                    new special_map_entry() {{
                        model_number = "UMS9230H";
                        model = "612";
                        prefix = "Tiger T";
                    }},

                    //Tiger 取值616  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T616";
                        model = "616";
                        prefix = "Tiger T";
                    }},
                    new special_map_entry() {{
                        model_number = "UMS9230T";
                        model = "616";
                        prefix = "Tiger T";
                    }},

                    //Tiger 取值618  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T618";
                        model = "618";
                        prefix = "Tiger T";
                    }},
                    new special_map_entry() {{
                        model_number = "UMS512T";
                        model = "618";
                        prefix = "Tiger T";
                    }},

                    //Tiger 取值700  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T700";
                        model = "700";
                        prefix = "Tiger T";
                    }},

                    //Tiger 取值710  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T710";
                        model = "710";
                        prefix = "Tiger T";
                    }},

                    //Tanggula 取值740  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T740";
                        model = "740";
                        prefix = "Tanggula T";
                    }},
                    new special_map_entry() {{
                        model_number = "UDS710";
                        model = "740";
                        prefix = "Tanggula T";
                    }},

                    //Tanggula 取值750  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T750";
                        model = "750";
                        prefix = "Tanggula T";
                    }},

                    //Tanggula 取值760  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T760";
                        model = "760";
                        prefix = "Tanggula T";
                    }},
                    new special_map_entry() {{
                        model_number = "UMS9620";
                        model = "760";
                        prefix = "Tanggula T";
                    }},

                    //Tanggula 取值770  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T770";
                        model = "770";
                        prefix = "Tanggula T";
                    }},
                    new special_map_entry() {{
                        model_number = "UMS9620T";
                        model = "770";
                        prefix = "Tanggula T";
                    }},

                    //Tanggula 取值820  ----------------------------------------------------------------------
                    new special_map_entry() {{
                        model_number = "T820";
                        model = "820";
                        prefix = "Tanggula T";
                    }},
            };
            // The first key equal to the normalized input apart from case wins; there is no
            // generic fallback, so unlisted names return null.
            for (int i = 0; i < special_map_models.length; i++) {
                final int j = i;
                if (special_map_models[i].model_number.equalsIgnoreCase(normalizedInput)) {
                    return new ChipsetInfo() {{
                        vendor = ChipsetVendorEnum.unisoc;
                        prefix = special_map_models[j].prefix;
                        model = special_map_models[j].model;
                        suffix = special_map_models[j].suffix;
                    }};
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return null;
    }

    //读取硬件信息
    private void GetHardWareInfo() {
        //从/proc/cpuinfo读取
        GetHardWareInfoFromProcCpuInfo();
        //从安卓属性读取
        GetHardWareInfoFromAndroidProperties();
    }

    /**
     * Reads the whole file on each call and keeps only the "Hardware" value; a missing file or
     * read error is logged and leaves proc_cpuinfo_hardware unchanged.
     */
    private void GetHardWareInfoFromProcCpuInfo() {
        try {
            // try-with-resources closes the reader even when readLine throws, and the outer catch
            // then handles the error.
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines without a colon, such as blank separators between processor blocks,
                    // are skipped before splitting.
                    if (!line.contains(":")) continue;
                    // Splitting on every colon keeps only the text between the first and second
                    // colon as the value, so "Hardware : a:b" stores "a". A line ending in a colon
                    // leaves one part, because split drops trailing empty strings, and is skipped.
                    String[] parts = line.split(":");
                    if (parts.length < 2) continue;
                    String key = parts[0].trim();
                    String value = parts[1].trim();
                    switch (key) {
                        case "Hardware":
                            // Assignment has no break out of the loop, so if the key appears more
                            // than once, the last occurrence is the one kept.
                            proc_cpuinfo_hardware = value;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Read hardware properties failed: " + e.toString());
        }
    }

    /**
     * Overwrites the seven property fields from SystemProperties.get by reflection. If any step
     * throws, the fields not yet assigned keep their earlier values, which are "" on the first
     * call.
     */
    private void GetHardWareInfoFromAndroidProperties() {
        try {
            // The class is looked up by name each call; if it or its get(String) method cannot be
            // found, every field stays as it was and GetSocName relies on cpuinfo alone.
            Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = SystemPropertiesClass.getMethod("get", String.class);
            // invoke is passed the Class object as the receiver; because get is static, that
            // argument is not used. The key names are fixed strings, and each result is cast
            // straight to String.
            ro_soc_model = (String) get.invoke(SystemPropertiesClass, "ro.soc.model");
            ro_product_board = (String) get.invoke(SystemPropertiesClass, "ro.product.board");
            ro_board_platform = (String) get.invoke(SystemPropertiesClass, "ro.board.platform");
            ro_mediatek_platform = (String) get.invoke(SystemPropertiesClass, "ro.mediatek.platform");
            ro_arch = (String) get.invoke(SystemPropertiesClass, "ro.arch");
            ro_chipname = (String) get.invoke(SystemPropertiesClass, "ro.chipname");
            ro_hardware_chipname = (String) get.invoke(SystemPropertiesClass, "ro.hardware.chipname");
        } catch (Exception e) {
            Log.d(TAG, "Get hardware properties failed: " + e.toString());
        }
    }
}

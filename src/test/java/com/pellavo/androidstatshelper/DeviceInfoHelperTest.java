/*
 * Checks DeviceInfoHelper's chip-name decoding under Robolectric, which lets the tests set system
 * properties and the active network. The codes come from property values, the cpuinfo Hardware
 * line and other inputs, and a code that decodes to nothing is read as a null ChipsetInfo. The
 * tests also check GetSocName's fallback order and the network type reported for mobile subtypes.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHelperTest {
    /**
     * The properties GetSocName reads; the fallback test blanks each one so only the values it
     * sets afterwards count.
     */
    private static final String[] PROPERTIES = {"ro.soc.model", "ro.product.board", "ro.board.platform",
            "ro.mediatek.platform", "ro.arch", "ro.chipname", "ro.hardware.chipname"};

    private final DeviceInfoHelper helper = new DeviceInfoHelper();

    /**
     * Maps a null ChipsetInfo, meaning the code was not recognised, to null so assertNull can
     * check it; otherwise gives the chip's printed name.
     */
    private String decode(String input) {
        DeviceInfoHelper.ChipsetInfo chipset = helper.DecodeChipsetFromOther(input);
        return chipset == null ? null : chipset.toString();
    }

    @Test
    public void decodesQualcommCodes() {
        assertEquals("Qualcomm Snapdragon 625", decode("MSM8953"));
        assertEquals("Qualcomm Snapdragon 845", decode("SDM845"));
        assertEquals("Qualcomm Snapdragon 8 Gen 1", decode("SM8450"));
        assertEquals("Qualcomm Snapdragon 865", decode("KONA"));
        // An unlisted number after a known prefix gives no result.
        assertNull(decode("msm1234"));
    }

    @Test
    public void decodesMediaTekCodesAndKeepsAnUnlistedOneRaw() {
        // A letter and a slash suffix after the number do not stop the match, and lower case
        // decodes the same.
        assertEquals("MediaTek G90T", decode("MT6785V/CC"));
        assertEquals("MediaTek Dimensity 9000", decode("mt6983"));
        // An unlisted number of this form still decodes, to the maker's name plus the raw digits;
        // with a space inside it the code is not matched.
        assertEquals("MediaTek 6999", decode("MT6999"));
        assertNull(decode("mt 6999"));
    }

    @Test
    public void decodesHiSiliconSamsungAndUnisocCodes() {
        // A marketing name and an internal code both map to the same printed form.
        assertEquals("HiSilicon Kirin 990", decode("Kirin 990"));
        assertEquals("HiSilicon Kirin 960", decode("Hi3660"));
        assertEquals("Samsung Exynos 9810", decode("Samsung Exynos 9810"));
        assertEquals("Samsung Exynos 2200", decode("s5e9925"));
        assertNull(decode("exynos 12"));
        // The maker's tag may follow the model after a hyphen.
        assertEquals("Unisoc Tiger T610", decode("T610-unisoc"));
        assertEquals("Unisoc Tiger T610", decode("UMS512"));
    }

    @Test
    public void cpuinfoHardwareIsDecodedTokenByTokenThenWhole() {
        // The Hardware line is tried word by word, so the model code is found after the company
        // words; when no single word decodes, the whole line is tried, as for the three-word name.
        assertEquals("Qualcomm Snapdragon 8 Gen 1",
                helper.DecodeChipsetFromProcCpuinfoHardware("Qualcomm Technologies, Inc SM8450").toString());
        assertEquals("Samsung Exynos 9810", helper.DecodeChipsetFromProcCpuinfoHardware("Samsung Exynos 9810").toString());
    }

    @Test
    public void socNameFallsBackToTheRawValueThenUnknown() {
        // With every property blank, GetSocName has nothing to read and answers "Unknown".
        for (String property : PROPERTIES) ShadowSystemProperties.override(property, "");
        assertEquals("Unknown", helper.GetSocName());
        // A value that does not decode is returned as it stands.
        ShadowSystemProperties.override("ro.chipname", "Tensor G3");
        assertEquals("Tensor G3", helper.GetSocName());
        // A property whose value decodes wins over the raw ro.chipname value, which is still set.
        ShadowSystemProperties.override("ro.board.platform", "sm8450");
        assertEquals("Qualcomm Snapdragon 8 Gen 1", helper.GetSocName());
    }

    @Test
    public void hspaMobileNetworksCountAs3G() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each subtype is made the active, connected mobile network before a new helper reads it,
        // so both must map to 3G.
        for (int subtype : new int[]{TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED));
            assertEquals("3G", new DeviceInfoHelper(context).GetNetworkType());
        }
    }
}

/*
 * Serves the app's config to the rest of the SDK through one shared instance, and loadConfig is
 * the only place that replaces it. loadConfig takes the config JSON from InitParams when present,
 * else reads the named asset file as UTF-8. It parses the text with Gson and requires a non-empty
 * clientId. Only after those checks does it store the config and pass its host replacements to
 * HostManager, so requests may need it to run first. Before a successful load, the getters return
 * an empty clientId, a non-CN region and default anti settings.
 */
package com.xd.sdk.common.utils;

import android.content.Context;

import com.xd.sdk.common.base.RegionType;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.net.HostManager;
import com.xd.sdk.core.utils.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds the app's SDK config. It is read at init from the JSON the init params hand over, or else
 * from the config file in the app's assets; a missing or broken config is an error and leaves the
 * loaded one as it was.
 */
public class XDConfigManager {
    public static final int CONFIG_ERROR_CODE = 60002;

    private static final XDConfigManager INSTANCE = new XDConfigManager();

    /**
     * Volatile, so a config set by loadConfig on one thread is seen by readers on other threads.
     */
    private volatile XDConfig xdConfig;

    public static XDConfigManager getInstance() {
        return INSTANCE;
    }

    public XDConfig getXdConfig() {
        return xdConfig;
    }

    public String getXDClientId() {
        return xdConfig == null ? "" : xdConfig.getClientId();
    }

    public boolean isRegionTypeCN() {
        return xdConfig != null && xdConfig.getRegionType() == RegionType.CN;
    }

    public XDConfig.AntiConfig getAntiConfig() {
        // Copied to a local so the null check and the return read the same config, even if
        // loadConfig swaps it in between.
        XDConfig config = xdConfig;
        return config == null || config.getAntiConfig() == null ? new XDConfig.AntiConfig() : config.getAntiConfig();
    }

    public XDConfig loadConfig(Context context, InitParams params) throws XDGError {
        String text = params.getConfigJson();
        if (text == null) {
            try (InputStream in = context.getAssets().open(params.getConfigFile())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies the whole stream in 4096-byte chunks until read reports the end.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new XDGError(CONFIG_ERROR_CODE, "config file " + params.getConfigFile() + " not found in assets");
            }
        }
        XDConfig config;
        try {
            config = GsonUtils.getGson().fromJson(text, XDConfig.class);
        } catch (RuntimeException e) {
            throw new XDGError(CONFIG_ERROR_CODE, "config is broken: " + e.getMessage());
        }
        // Gson returns null for empty text, so that case also ends here as a missing clientId.
        if (config == null || config.getClientId() == null || config.getClientId().isEmpty()) {
            throw new XDGError(CONFIG_ERROR_CODE, "config is broken: no clientId");
        }
        // Stored only after every check has passed, and before HostManager gets the config's
        // replacements.
        xdConfig = config;
        HostManager.setHostReplacement(config.getHostReplacement());
        return config;
    }
}

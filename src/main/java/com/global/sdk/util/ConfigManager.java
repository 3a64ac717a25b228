/*
 * Loads the packaged INI asset into a map of section to key to value and hands out its values as
 * strings, "" when absent. A lazily built singleton tries loading on every getInstance call, but
 * reads the asset at most once, as soon as a context comes from the caller or from the SDK's
 * activity or application. The getters wrap getValue for keys of [config]; the autoTest flag lives
 * only in memory and is never read from the file.
 */
package com.global.sdk.util;

import android.app.Activity;
import android.content.Context;

import com.global.sdk.GMSDK;
import com.gm88.gmutils.SDKLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The packaged settings of the SDK: the asset gm_config.ini, INI format (# comments, [section],
 * key=value). Read once, as soon as the SDK has an activity or an application.
 */
public class ConfigManager {
    private static final String TAG = ConfigManager.class.getName();
    private static final String CONFIG_FILE = "gm_config.ini";
    private static final String SECTION_CONFIG = "config";

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ConfigManager mInstance;

    // section -> (key -> value)
    private final Map<String, Map<String, String>> values = new HashMap<>();
    /**
     * Set before the asset is opened, so a missing file or a read error is never retried; it stays
     * false only while no context exists.
     */
    private boolean loaded;
    // 自动化测试状态: 打开后显示调试 toast
    private boolean autoTest;

    public static ConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (ConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new ConfigManager();
                }
            }
        }
        // Each call retries loading, not just the first; with no context yet it logs and the map
        // stays empty, so getters return "" until a later call finds one.
        mInstance.ensureLoaded(null);
        return mInstance;
    }

    /**
     * True when the config turns on auto-test mode ([config] auto_test=1).
     */
    public static boolean autoTestMode(Activity activity) {
        ConfigManager manager = getInstance();
        manager.ensureLoaded(activity);
        // Values are trimmed while parsing, so "auto_test = 1" turns the mode on, but "true" or
        // "yes" do not.
        return "1".equals(manager.getValue(SECTION_CONFIG, "auto_test"));
    }

    public void setAutoTestStatus() {
        autoTest = true;
    }

    public boolean autoTestStatus() {
        return autoTest;
    }

    /**
     * The value of key in [section], or "" when absent.
     */
    public synchronized String getValue(String section, String key) {
        Map<String, String> sectionValues = values.get(section);
        if (sectionValues == null) {
            return "";
        }
        String value = sectionValues.get(key);
        return value == null ? "" : value;
    }

    public String getGameid() {
        return getValue(SECTION_CONFIG, "gameid");
    }

    public String getAppflyers_key() {
        return getValue(SECTION_CONFIG, "appflyers_key");
    }

    public String getComsumerkey() {
        return getValue(SECTION_CONFIG, "comsumerkey");
    }

    public String getComsumersecret() {
        return getValue(SECTION_CONFIG, "comsumersecret");
    }

    public String getGoogle_clientId() {
        return getValue(SECTION_CONFIG, "google_clientId");
    }

    public String getLine_channel() {
        return getValue(SECTION_CONFIG, "line_channel");
    }

    public String getGoogle_billing() {
        return getValue(SECTION_CONFIG, "google_billing");
    }

    public String getCafe_id() {
        return getValue(SECTION_CONFIG, "cafe_id");
    }

    public String getCafe_client_id() {
        return getValue(SECTION_CONFIG, "cafe_client_id");
    }

    public String getCafe_client_secret() {
        return getValue(SECTION_CONFIG, "cafe_client_secret");
    }

    public String getSDKVersion() {
        return getValue(SECTION_CONFIG, "sdk_version");
    }

    public String getReleaseId() {
        return getValue(SECTION_CONFIG, "release_id");
    }

    /**
     * Reads the asset the first time a context is at hand: the given one, else the SDK's activity,
     * else its application.
     */
    private synchronized void ensureLoaded(Context context) {
        if (loaded) {
            return;
        }
        if (context == null) {
            context = GMSDK.getActivity() != null ? GMSDK.getActivity() : GMSDK.getApplication();
        }
        if (context == null) {
            SDKLog.e(TAG, "no context yet, " + CONFIG_FILE + " not loaded");
            return;
        }
        loaded = true;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
            parse(reader);
        } catch (IOException e) {
            SDKLog.e(TAG, "read " + CONFIG_FILE + " failed", e);
        }
    }

    private void parse(BufferedReader reader) throws IOException {
        Map<String, String> current = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String section = line.substring(1, line.length() - 1).trim();
                // A section header seen twice reuses the same map, so the keys of both blocks
                // merge and a later duplicate key overwrites the earlier value.
                current = values.get(section);
                if (current == null) {
                    current = new HashMap<>();
                    values.put(section, current);
                }
                continue;
            }
            int eq = line.indexOf('=');
            // Lines before any section header, lines with no '=', and lines starting with '=' (eq
            // == 0, an empty key) are logged and dropped.
            if (current == null || eq <= 0) {
                SDKLog.e(TAG, "skipped line: " + line);
                continue;
            }
            // Splits at the first '=' only, so "url = a=b" stores key "url" with value "a=b"; both
            // sides are trimmed.
            current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }
}

package com.calvabex.utils;

import android.text.TextUtils;
import android.util.Log;

import com.calvabex.network.NetworkHelper;

import org.json.JSONObject;

public class RemoteConfig {

    /**
     * Reloads AppConfig: the shipped settings, then the overrides served at remoteConfigUrl. A
     * failed fetch leaves the shipped settings. Blocks while it fetches.
     */
    public static void init() {
        AppConfig.load(null);
        String url = AppConfig.getRemoteConfigUrl();
        String body = TextUtils.isEmpty(url) ? null : NetworkHelper.get(url);
        try {
            if (body != null) {
                AppConfig.load(new JSONObject(body));
            }
        } catch (Exception e) {
            Log.e("RemoteConfig", "bad remote config", e);
        }
    }
}

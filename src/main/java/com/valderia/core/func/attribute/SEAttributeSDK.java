/*
 * Builds a body with the game id from the local config, the puid and, only if enabled, the Android
 * id. It posts that body to /attribution/install and reports one outcome to the callback. Success
 * needs both HTTP 200 and a code of 0 in the answer, and passes on the answer's data string. Every
 * other path ends in failure.
 */
package com.valderia.core.func.attribute;

import android.content.Context;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinSDKCallback;
import com.valderia.core.config.info.BranelinSDKError;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Domestic attribution: asks the backend which channel this install came from, and answers with
 * the attribution string it gives (on the main thread).
 */
public class SEAttributeSDK {
    private static final SEAttributeSDK INSTANCE = new SEAttributeSDK();
    /**
     * Off until setEnableImei(true) is called; the flag is read at each start.
     */
    private boolean enableImei;

    public static SEAttributeSDK getInstance() {
        return INSTANCE;
    }

    /** With it on, the device's id (the Android id: apps can't read an IMEI) goes with the request. */
    public void setEnableImei(boolean enableImei) {
        this.enableImei = enableImei;
    }

    public void start(Context context, final BranelinSDKCallback<String> callback) {
        JSONObject body = new JSONObject();
        try {
            // This is null when the local config has no game_id, and org.json's put with a null
            // value leaves the key out of the body.
            body.put("game_id", SDKConfigManager.getInstance().getStringConfig("game_id", context));
            body.put("puid", Puid.getPuid(context));
            if (enableImei) {
                body.put("device_id", FingerInfo.getFinger(context).getAndroid_id(context));
            }
        } catch (JSONException e) {
            // A body that cannot be built fails with code -1 and the exception text, and no
            // request is sent.
            callback.failure(new BranelinSDKError(-1, e.toString()));
            return;
        }
        HttpUtil.request("POST", "/attribution/install", body.toString(), new HttpUtil.Callback() {
            @Override
            public void onResponse(HttpUtil.Response response) {
                try {
                    JSONObject answer = new JSONObject(response.body);
                    // Both checks are needed: HTTP 200 with code 3 in the answer still fails, and
                    // a missing code counts as -1.
                    if (response.code == 200 && answer.optInt("code", -1) == 0) {
                        callback.success(answer.getString("data"));
                        return;
                    }
                    // The answer's code is used if present, otherwise the HTTP status. HTTP 500
                    // with {"msg":"busy"} gives code 500 and message "busy".
                    callback.failure(new BranelinSDKError(answer.optInt("code", response.code), answer.optString("msg")));
                } catch (JSONException e) {
                    // Reached when the body is not JSON or a success answer has no data. The error
                    // then carries the HTTP status and the raw body.
                    callback.failure(new BranelinSDKError(response.code, response.body));
                }
            }
        });
    }
}

package com.branelin.sdk.purchase.linkage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Linkage payments: the player pays for a linkage offer on the backend's page in the browser. The
 * backend opens the linkage order for this player; then the purchase delegate polls it for the
 * purchase, which reaches the game through the unconsumed-item listener.
 */
public class LinkagePurchaseManager {
    private static final String TAG = "LinkagePurchaseManager";
    private static LinkagePurchaseManager instance;

    public static synchronized LinkagePurchaseManager getInstance() {
        if (instance == null) {
            instance = new LinkagePurchaseManager();
        }
        return instance;
    }

    /** Opens the order and its payment page; silently, only the order is opened and polled for. */
    public void launchLinkage(final Context context, final String linkageId, final boolean silently) {
        final SDKPurchaseDelegate delegate = SDKPurchaseDelegate.getInstance();
        String body;
        try {
            body = new JSONObject().put("linkage_id", linkageId).put("puid", BranelinSDKCore.getPuid(context))
                    .put("game_id", BranelinSDKCore.getInstance().getGameId(context)).put("pay_type", delegate.getPayType()).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        HttpUtil.request("POST", "/purchase/linkage", body, response -> {
            String payUrl;
            try {
                JSONObject reply = new JSONObject(response.body);
                if (response.code != 200 || reply.optInt("code") != 0) {
                    LogUtil.e(TAG, "linkage " + linkageId + " refused: " + response.code + " " + response.body);
                    return;
                }
                payUrl = reply.getString("pay_url");
            } catch (JSONException e) {
                LogUtil.e(TAG, "linkage " + linkageId + ": " + response.code + " " + response.body);
                return;
            }
            if (!silently) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUtil.resolve(payUrl)))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            delegate.resetLoopTime();
        });
    }
}

/*
 * Gates an external attribution SDK (`hm`) behind two flags, starts it from an activity, forwards
 * three app events to it and exposes its attribution data. `isEnableHm` needs both `zccEnabled`
 * and `hmEnabled`, so `setZcc_enable_hm` must run before `init` or `logHm`, or those do nothing.
 * The init callback turns the first attribution record into JSON with `getAdvDataJson`. It reports
 * that JSON through `ModuleAnalysis`, and logs `CompleteRegistration` only while the stored
 * "hm_install" flag is unset.
 */
package com.branelin.addition_event;

import android.app.Activity;
import android.content.Context;

import com.huntmobi.web2app.hm;
import com.huntmobi.web2app.utils.DataCallback;
import com.huntmobi.web2app.utils.OutNetCallback;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HMHelper {



    private HMHelper(){}

    /**
     * The holder class is initialized only on the first `getInstance` call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        private static HMHelper instance = new HMHelper();
    }

    public static HMHelper getInstance() {
        return HMHelper.InstanceHolder.instance;
    }


    /**
     * This is the second gate flag; it stays false until `setZcc_enable_hm` runs.
     */
    private boolean zccEnabled;

    /**
     * 配置项 enable_hm 的值
     */
    private boolean hmEnabled;


    /**
     * This sets `hmEnabled` directly; a later `setZcc_enable_hm` call replaces it with the
     * "enable_hm" config value, which defaults to false.
     */
    public void setConfig_enable_hm(boolean config_enable_hm) {
        this.hmEnabled = config_enable_hm;
    }

    public void setZcc_enable_hm(boolean zcc_enable_hm, Context context) {
        this.hmEnabled = SDKConfigManager.getInstance().getBooleanConfig("enable_hm",false,context);
        this.zccEnabled = zcc_enable_hm;
    }

    /**
     * Both flags start false, so every SDK call in this class is skipped until both are set true.
     */
    public boolean isEnableHm(){return zccEnabled&&hmEnabled;}

    public void init(final Activity activity, String ocean_appId, String ocean_channel){
        if(activity == null){return ;}
        if (!isEnableHm()){return ;}
            // `Init` returns whether startup was accepted; the callback runs later with the SDK's
            // attribution strings.
            boolean started= hm.Init(activity.getApplication(),ocean_appId, ocean_channel, new DataCallback() {
                @Override
                public void CallbackDealwith(String[] attributionRecords) {
                    LogUtil.i("addition_event","HMHelper init callback:"+attributionRecords);
                    // An empty JSON object means no parsable first record. In that case the event
                    // is logged with null params instead of an "advData" entry.
                    ModuleAnalysis.logCustomEvent("hmInitSuccess",getAdvDataJson(attributionRecords).length() == 0?null:new HashMap<String,Object>(){{
                        put("advData",getAdvDataJson(attributionRecords));
                    }});
                    // After this flag is saved true, later init callbacks skip
                    // `CompleteRegistration`, so it is reported once per stored preferences.
                    if(!PreferencesUtil.getBoolean(activity,"hm_install")) {
                        ModuleAnalysis.logCustomEvent("CompleteRegistration",getAdvDataJson(attributionRecords).length() == 0?null:new HashMap<String,Object>(){{
                            put("advData",getAdvDataJson(attributionRecords));
                        }});
                        PreferencesUtil.putBoolean(activity,"hm_install",true);
                    }
                }
            });
        // "hmInit" depends only on the returned flag, not on whether the callback ever fires.
        if(started){
            ModuleAnalysis.logCustomEvent("hmInit",null);
        }
        LogUtil.i("addition_event", "HMHelper init result:" + started);
    }

    /**
     * Unknown event names fall through the switch and are ignored. For "purchase" and
     * "addToPayment", "price" must be a non-null number (the Long the other loggers read works).
     */
    public void logHm(String eventName, Map<String, Object> eventParams) {
        if (!isEnableHm())return;
        switch (eventName) {
            case "purchase":
                // The price is formatted with `Double.toString`, for example 4.99 becomes "4.99".
                // The currency is fixed to USD, and `content_id` is sent as a one-element list.
                String price = Double.toString(((Number) eventParams.get("price")).doubleValue());
                String contentId = (String) eventParams.get("content_id");
                LogUtil.i("addition_event", String.format("HMHelper hm event ev:purchase,currency:USD,price:%s,content_type:product,order_id:%s",price,contentId));
                hm.Purchase("Purchase","USD", price,"product", Arrays.asList(contentId), new OutNetCallback() {
                    @Override
                    public void callbackDealwith(Object o) {
                                LogUtil.i("addition_event", "hm event purchase");
    }
});

                break;
            case "addToPayment":

                price = Double.toString(((Number) eventParams.get("price")).doubleValue());
                contentId = (String) eventParams.get("content_id");
                LogUtil.i("addition_event", String.format("HMHelper hm event ev:AddToCart,currency:USD,price:%s,content_type:product,order_id:%s",price,contentId));
                // "addToPayment" is reported to the SDK under the name "AddToCart", with an empty
                // first argument.
                hm.EventPost("","AddToCart","USD", price,"product", Arrays.asList(contentId), new OutNetCallback() {
                    @Override
                    public void callbackDealwith(Object o) {
                                LogUtil.i("addition_event", "hm event AddToCart");
}
});
                break;
            case "updateHMInfo":
                // A missing "email" or "fbLoginId" key passes null to `UserDataUpdate`.
                String email = (String) eventParams.get("email");
                String fb_login_id = (String) eventParams.get("fbLoginId");
                LogUtil.i("addition_event", String.format("HMHelper hm event ev:%s,email:%s,fbLoginId:%s",eventName,email,fb_login_id));
                hm.UserDataUpdate(email, fb_login_id,"", new OutNetCallback() {
                    @Override
                    public void callbackDealwith(Object o) {

                    }
                });
                break;

        }
    }

    //返回归因信息
    public String[] hmAdvDataRead() {
        // When disabled, this returns an empty array rather than null. When enabled, `AdvDataRead`
        // is called twice: once for the log line and once for the result.
        if (!isEnableHm()) return new String[]{};
        LogUtil.i("addition_event", "HMHelper hmAdvDataRead:" + hm.AdvDataRead());
        return hm.AdvDataRead();
    }
    //返回W2A数据
    public String getW2AData() {
        // When disabled, this returns an empty string.
        if (!isEnableHm()) return "";
        return hm.GetW2AEncrypt();
    }

    /**
     * Only element 0 is read, and the array must not be null. The eight fields use `optString`, so
     * a missing key becomes "". For example, `{"channel":"x"}` yields channel "x" with the other
     * seven empty. A parse failure returns an empty object.
     */
    public JSONObject getAdvDataJson(String[] attributionRecords){
        JSONObject jsonObject = new JSONObject();
        if (attributionRecords.length > 0) {
            try {
                JSONObject json = new JSONObject(attributionRecords[0]);
                jsonObject.put("pixel_id",json.optString("pixel_id"));
                jsonObject.put("channel",json.optString("channel"));
                jsonObject.put("campaign_id",json.optString("campaign_id"));
                jsonObject.put("adset_id",json.optString("adset_id"));
                jsonObject.put("adset_name",json.optString("adset_name"));
                jsonObject.put("ad_id",json.optString("ad_id"));
                jsonObject.put("ad_name",json.optString("ad_name"));
                jsonObject.put("log_id",json.optString("log_id"));
            } catch (JSONException e) {
            }
        }
        LogUtil.i("addition_event", "HMHelper getAdvDataJson:" + jsonObject);
            return jsonObject;
    }
}

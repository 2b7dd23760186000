/*
 * Turns each ad revenue report for a MaxAd into analytics events and keeps running totals in
 * shared preferences. logFirebaseRevenueEvent drives the flow. It always sends an impression
 * event. It adds the revenue to a small-amount accumulator only before the stored window end. It
 * also adds the revenue to a rolling 24-hour total, and crossing a configured threshold in that
 * total fires a named event. All totals live under fixed preference keys, so they survive
 * restarts.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.BraneLinSDK;
import com.branelin.addition_event.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GPLogRevenueManager {

    private final String TAG = "LManager";
    /**
     * Holder idiom: the instance is created when getInstance first touches Holder, and class
     * initialization makes that happen once even across threads.
     */
    private static class Holder {
        static GPLogRevenueManager instance = new GPLogRevenueManager();
    }

    static GPLogRevenueManager getInstance() {
        return GPLogRevenueManager.Holder.instance;
    }

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    void logFirebaseRevenueEvent(Context context, MaxAd maxAd) {
        getInstance().logAdImpressionRevenue(context, maxAd);
        // Window end in epoch milliseconds. The check below is inclusive, so an impression at
        // exactly that time still counts toward the accumulator.
        long windowEnd = PreferencesUtil.getLong(context, "install_to_seven_period_mill");
        long currentMill = new Date().getTime();
        if (currentMill <= windowEnd) {
            getInstance().logTotalAdsRevenue001(context, maxAd);
        }
        Log.i(TAG, "logFirebaseRevenueEvent---当前时间戳：" + currentMill + "---7天窗口期时间戳：" + windowEnd);
        getInstance().logAdLTVPercent(context, maxAd);
    }

    /**
     * Rolling 24-hour total, with the window start kept under "refresh_24h". Within 86,400,000 ms
     * of the start, the previous total is read; after that, the start moves to now and the
     * previous total counts as 0. Example: a previous total of 0.05 plus revenue of 0.02 stores
     * 0.07 and checks thresholds in (0.05, 0.07].
     */
    void logAdLTVPercent(Context context, MaxAd maxAd) {
        double revenue = maxAd.getRevenue();
        long now = System.currentTimeMillis();
        long sinceWindowStart = now - PreferencesUtil.getLong(context, "refresh_24h");
        float ltvQuota = 0.0F;
        // A negative difference, from a clock set back, also counts as inside the window.
        if (sinceWindowStart <= 60 * 60 * 1000 * 24) {
            // 24小时内
            Log.i(TAG, "GPLogRevenueManager在24h内");
            ltvQuota = PreferencesUtil.getFloat(context, "TaTaichitCPAPAOnedayAyAdRevenueCache_24", 0.0F);
        } else {
            // 重置24小时窗口起点
            PreferencesUtil.putLong(context, "refresh_24h", now);
            Log.i(TAG, "GPLogRevenueManager不在24h内");
        }
        float taichiTcpaProgress = (float) (ltvQuota + revenue);

        // LTV进度条
        PreferencesUtil.putFloat(context, "TaTaichitCPAPAOnedayAyAdRevenueCache_24", taichiTcpaProgress);
        Log.i(TAG, "GPLogRevenueManager 缓存收益：" + taichiTcpaProgress);
        //Taichi参数值
        logTaichiTcpaFirebaseAdRevenueEvent(context, ltvQuota, taichiTcpaProgress);
    }

    /**
     * Fires each configured event whose threshold lies in (originalAdRevenue, adRevenue], so a
     * threshold fires only on the impression that crosses it, and the event's value is the
     * threshold, not the revenue. Only the last entry of each map in iteration order is used; an
     * empty map leaves "", which fails to parse and is caught. Example: with thresholds 0.05 and
     * 0.1, an old total of 0.04 and a new total of 0.07 fire only 0.05.
     */
    private void logTaichiTcpaFirebaseAdRevenueEvent(Context context, float originalAdRevenue, float adRevenue) {
        Log.i(TAG, "GPLogRevenueManager---单日收入情况---原来单日收入:"+originalAdRevenue+"---当前单日收入:"+adRevenue);
        for (Map<String, String> eventThresholds : BraneLinSDK.getTaichiList()) {
            String eventName = "";
            String eventValue = "";
            for (Map.Entry<String, String> entry : eventThresholds.entrySet()) {
                eventName = entry.getKey();
                eventValue = entry.getValue();
            }
            try {
                double threshold = Double.parseDouble(eventValue);
                if (originalAdRevenue < threshold && threshold <= adRevenue) {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("value", threshold);
                    parameters.put("currency", "USD");
                    //打事件点
                    Logger.logFirebaseEvent(context, eventName, parameters);
                    Log.i(TAG, "GPLogRevenueManager---打点--事件名--"+eventName+"--参数值--"+threshold);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "GPLogRevenueManager Exception:"+e);
            }
        }
    }

    /**
     * Batches small revenues under "TaichiTroasCache": once the sum reaches 0.01 it is sent and
     * reset to 0, otherwise the sum is stored. Example: 0.004 cached plus 0.007 sends 0.011, while
     * 0.004 plus 0.003 stores 0.007.
     */
    void logTotalAdsRevenue001(Context context, MaxAd maxAd) {
        double revenue = maxAd.getRevenue();
        float originalCache = PreferencesUtil.getFloat(context, "TaichiTroasCache", 0.0F);

        float revenueCache = (float) (originalCache + revenue);
        Log.i(TAG, "GPLogRevenueManager---广告播放---原来广告总收入："+originalCache+"---当前总收入："+revenueCache);

        // 到达1分钱上报一次
        if (revenueCache >= 0.01) {
            innerLogTaichiTroasFirebaseAdRevenueEvent(context, revenueCache);
            PreferencesUtil.putFloat(context, "TaichiTroasCache", 0.0f);
        } else {
            PreferencesUtil.putFloat(context, "TaichiTroasCache", revenueCache);
        }
    }

    /**
     * The batched total goes to both loggers under one event name, boxed as a Float unlike the
     * Double used by the other events.
     */
    private void innerLogTaichiTroasFirebaseAdRevenueEvent(Context context, float revenueCache) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("value", revenueCache);
        parameters.put("currency", "USD");
        Log.i(TAG, "GPLogRevenueManager---打点Total_Ads_Revenue_001---总额:"+revenueCache);
        Logger.logFirebaseEvent(context, "Total_Ads_Revenue_001", parameters);
        Logger.logAFEvent(context, "Total_Ads_Revenue_001", parameters);
    }

    /**
     * Sent for every impression with the raw revenue, network name and ad format, with no
     * windowing or batching.
     */
    void logAdImpressionRevenue(Context context, MaxAd maxAd) {
        Map<String, Object> parameters = new HashMap<>();
        double revenue = maxAd.getRevenue();
        parameters.put("value", revenue);
        parameters.put("currency", "USD");
        String networkName = maxAd.getNetworkName();
        String format = maxAd.getFormat().toString();
        parameters.put("adNetwork", networkName);
        parameters.put("adFormat", format);
        Log.i(TAG, "GPLogRevenueManager---打点Ad_Impression_Revenue---本次广告收入:"+revenue);
        Logger.logFirebaseEvent(context, "Ad_Impression_Revenue", parameters);
        Logger.logAFEvent(context, "Ad_Impression_Revenue", parameters);
    }
}

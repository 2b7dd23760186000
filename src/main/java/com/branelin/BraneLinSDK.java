/*
 * Acts as a static entry point that a game's Java, Unity or Cocos layer calls to start
 * advertising, check whether ads are ready, and show rewarded video, interstitial, native, banner,
 * splash and interact ads; each call is handed to the LansaNia managers and JDAdMasterManager.
 * initSDK sets up request headers and JMData logging, then asks LansaNia for server A/B settings
 * keyed by cpid and game id. Show calls first record the caller's Activity and ViewGroup in
 * weak-reference maps keyed by entry and ad type, then post the real show to the main thread. The
 * useUpltv flag turns off readiness checks, shows and lifecycle forwarding. hasSmartAd must run
 * before showSmartAd, because it fills the shared list of ready ad types that showSmartAd ranks by
 * price.
 */
package com.branelin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.IPublic;
import com.lansania.common.LansaNia;
import com.lansania.interact.JDInteractManager;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.mobileads.LansaNiaInterstitial;
import com.lansania.mobileads.LansaNiaRewardedVideos;
import com.lansania.mobileads.JDBannerManager;
import com.lansania.nativeads.LansaNiaNative;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.splashads.JDSplashManager;
import com.galvono.JDAdMasterManager;
import com.galvono.AdEventReporter;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BraneLinSDK implements IPublic {
    /**
     * Name of the Unity receiver passed as the first argument of every
     * UnityPlayer.UnitySendMessage call in setUnityAdsCallBack.
     */
    public static final String UNITY_CLASS = "MopubManager";
    /**
     * Set only through setDistributor and read back by getDistributor; nothing else in this class
     * uses it.
     */
    private static String distributor;
    /**
     * Cocos bridge target stored by setCocosPluginListener; every Cocos callback checks it for
     * null first, so events raised before it is set are dropped.
     */
    private static OnPluginResultListener listener;
    /**
     * When true, hasInterstitial and hasRewardedVideo return false, the lifecycle methods skip
     * LansaNia, and the main-thread show runnables do nothing.
     */
    public static boolean useUpltv = false;
    /**
     * Read by getUPltvGameEntry, which maps null or empty to a placeholder string.
     */
    public static String upltvShowingEntry = "";
    /**
     * Ready ad types found by the latest hasSmartAd call, such as "reward" or "native". hasSmartAd
     * replaces the whole list on every call, and showSmartAd only considers types listed here.
     */
    private static ArrayList<String> loadAdSuccess = new ArrayList<>();
    /**
     * Activities recorded by show calls, keyed as gameEntry + "_" + adtype. Weak references let a
     * destroyed Activity be collected even while its entry stays in the map.
     */
    private static HashMap<String, WeakReference<Activity>> mapAdsActivityContainer = new HashMap<>();
    /**
     * Same keying and weak holding as the Activity map, but for the ViewGroup the ad should be
     * placed in; only interstitial and banner calls record entries here.
     */
    private static HashMap<String, WeakReference<ViewGroup>> mapAdsViewGroupContainer = new HashMap<>();
    /**
     * Plain int holder for the native text colour; it stays 0 until setNativeViewTextColor is
     * called.
     */
    private static int textColor;
    /**
     * Holds whatever list setTaiChiList last received, by reference, and getTaichiList returns
     * that same object.
     */
    private static List<Map<String, String>> taichiList = new ArrayList<>();
    /**
     * Captured once when the class initialises, from AdEventReporter.sdkVersion, and then used in
     * the init log lines.
     */
    public static String InterFaceSDKVersion = AdEventReporter.sdkVersion;

    /**
     * set AdMaster local key
     */
    public static void RP(String adMasterJson) {
        // Stores the raw JSON text for JDAdMasterManager to use as its local configuration; the
        // text is not parsed or checked here.
        JDAdMasterManager.localConfigJson = adMasterJson;
    }
    /**
     * Builds the payload sent to the Unity and Cocos bridges, shaped as {"gameEntry":…,
     * "adInfo":{"networkType","placementId","adUnitId"}}. A null adInfo throws inside the try, so
     * the catch prints the trace and the returned string carries only gameEntry.
     */
    private static String adInfoToJsonStr(String gameEntry, BranelinAdInfo adInfo){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameEntry", gameEntry);
                JSONObject jsonAdInfo = new JSONObject();
                jsonAdInfo.put("networkType", adInfo.getNetworkType());
                jsonAdInfo.put("placementId", adInfo.getPlacementId());
                jsonAdInfo.put("adUnitId", adInfo.getAdUnitId());
            jsonObject.put("adInfo", jsonAdInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * add show entry
     *
     * @param gameEntry
     * @param adtype
     * @param mActivity
     */
    private static void addShowEntryActivity(String gameEntry, String adtype, Activity mActivity) {
        // A null Activity is still written to the map. This replaces any earlier weak reference
        // for the same entry and type, so a later getShowEntryActivity returns null instead of the
        // older Activity.
        if(mActivity == null){
            Log.e("LManager", "addShowEntryActivity---mActivity is null ");
            if (mapAdsActivityContainer != null) {
                // The map is created at class load and never reassigned, so this null check always
                // passes.
                mapAdsActivityContainer.put(getAdMapKeyString(gameEntry, adtype), null);
            }
        } else {
            Log.e("LManager", "addShowEntryActivity---mActivity: " + mActivity.getLocalClassName());
            WeakReference<Activity> mWeakActivity = new WeakReference<>(mActivity);
            if (mapAdsActivityContainer != null) {
                mapAdsActivityContainer.put(getAdMapKeyString(gameEntry, adtype), mWeakActivity);
            }
        }
    }

    /**
     * show entry
     */
    private static void addShowEntryViewGroup(String gameEntry, String adtype, ViewGroup mViewGroup) {
        // Like addShowEntryActivity, a null ViewGroup overwrites the stored entry with null. The
        // one-argument showInterstitialAd clears the container this way.
        if(mViewGroup == null){
            Log.e("LManager", "addShowEntryViewGroup---mViewGroup is null ");
            if (mapAdsViewGroupContainer != null) {
                mapAdsViewGroupContainer.put(getAdMapKeyString(gameEntry, adtype), null);
            }
        } else {
            WeakReference<ViewGroup> mWeakViewGroup = new WeakReference<>(mViewGroup);
            if (mapAdsViewGroupContainer != null) {
                mapAdsViewGroupContainer.put(getAdMapKeyString(gameEntry, adtype), mWeakViewGroup);
            }
        }
    }

    public static void closeNativeAd(String gameEntry) {
        LansaNiaNative.closeNativeAd(gameEntry);
    }

    /**
     * Hide banner ad
     */
    public static void dismissBanner() {
        JDBannerManager.dismissBanner();
    }

    /**
     * get ab test media
     *
     * @param abMedia
     * @return
     */
    public static String getABMedia(String abMedia) {
        // Returns "isNull" for null or empty input, "branelin" for "A", "upltv" for "B", and
        // otherwise returns the input unchanged. For example, "C" gives "C".
        String media = "isNull";
        if (abMedia == null || abMedia.length() <= 0)
            return media;
        if (abMedia.equals("A")) {
            media = "branelin";
        } else if (abMedia.equals("B")) {
            media = "upltv";
        } else {
            media = abMedia;
        }
        return media;
    }

    /**
     * get the entryName which can play the video ad
     *
     * @return
     */
    public static String getAvailableEntry() {
        // Returns the entry name that JDAdMasterManager recorded last; no readiness check is made
        // here.
        return JDAdMasterManager.getLastEntryName();
    }

    /**
     * Get cocos Listener
     *
     * @return
     */
    public static OnPluginResultListener getCocosPluginListener() {
        return listener;
    }

    /**
     * Get distributor
     *
     * @return
     */
    public static String getDistributor() {
        return distributor;
    }

    /**
     * Get server online parameters
     *
     * @param inGameOnlineParamsListener
     */
    public static void getInGameOnlineParams(InGameOnlineParamsListener inGameOnlineParamsListener) {
        // A null listener registers nothing. Otherwise the game listener is wrapped so that each
        // server parameter map from LansaNia is passed through as is.
        if (inGameOnlineParamsListener != null) {
            LansaNia.setInGameOnlineParamsListener(new LansaNia.InGameOnlineParamsListener() {
                @Override
                public void onlineParamsUpdate(Map<String, String> serverParams) {
                    inGameOnlineParamsListener.onlineParamsUpdate(serverParams);
                }
            });
        }
    }

    public static ArrayList<Map<String, String>> getNativeAdUnitIdAndStyle() {
        return JDAdMasterManager.getNativeAdUnits();
    }

    public static int getNativeViewTextColor() {
        return textColor;
    }

    /**
     * Get show entry activity
     *
     * @param gameEntry
     * @return
     */
    public static Activity getShowEntryActivity(String gameEntry, String adtype) {
        // Returns null when the key is absent, when a null was stored for it, or when the Activity
        // has already been collected. Any exception is logged and also yields null.
        Activity mActivity = null;
        try {
            String mKey = getAdMapKeyString(gameEntry, adtype);
            if (mapAdsActivityContainer != null && mapAdsActivityContainer.size() != 0) {
                // The null check on the stored reference is needed because addShowEntryActivity
                // can store null for a key.
                if (mapAdsActivityContainer.containsKey(mKey) && mapAdsActivityContainer.get(mKey) != null) {
                    mActivity = mapAdsActivityContainer.get(mKey).get();
                }
            }
        } catch (Exception e) {
            Log.e("LManager", "getShowEntryActivity--error");
            e.printStackTrace();
        }
        return mActivity;
    }

    /**
     * Get show entry ViewGroup
     *
     * @param gameEntry
     * @param adtype
     * @return
     */
    public static ViewGroup getShowEntryViewGroup(String gameEntry, String adtype) {
        ViewGroup mViewGroup = null;
        try {
            // There is no null check on the stored reference here. A key stored with null makes
            // .get() throw, and the empty catch then returns null, so the caller sees the same
            // result as a missing key.
            String mKey = getAdMapKeyString(gameEntry, adtype);
            if (mapAdsViewGroupContainer != null && mapAdsViewGroupContainer.size() != 0) {
                if (mapAdsViewGroupContainer.containsKey(mKey)) {
                    mViewGroup = mapAdsViewGroupContainer.get(mKey).get();
                }
            }
        } catch (Exception e) {
        }
        return mViewGroup;
    }

    /**
     * Get Mark which same with server taichi list
     *
     * @return
     */
    public static List<Map<String, String>> getTaichiList() {
        return taichiList;
    }

    public static String getUPltvGameEntry() {
        // Returns the literal "unkonw" when no upltv entry is recorded.
        return upltvShowingEntry == null || upltvShowingEntry.length() == 0 ? "unkonw" : upltvShowingEntry;
    }

    /**
     * Builds the map key by joining entry and type with an underscore. For example, ("level_end",
     * "reward") gives "level_end_reward". Different pairs can produce the same key when the entry
     * itself contains an underscore.
     */
    private static String getAdMapKeyString(String gameEntry, String adtype) {
        String mKey = gameEntry + "_" + adtype;
        Log.i("LManager", "getAdMapKeyString:" + mKey);
        return mKey;
    }

    /**
     * check if have image interact
     *
     * @param gameEntry
     * @return
     */
    public static boolean hasImageInteract(String gameEntry, Size size) {
        // The same JDInteractManager query serves image, plain and video interact; only the type
        // string and the optional Size differ.
        return JDInteractManager.getInstance().hasInteract(gameEntry, "imageInteract", size);
    }

    /**
     * check if have interact ad
     *
     * @param gameEntry
     * @return
     */
    public static boolean hasInteractAd(String gameEntry) {
        return JDInteractManager.getInstance().hasInteract(gameEntry, "interact", null);
    }

    public static boolean hasInterstitial(String gameEntry) {
        // Checked before LansaNia is touched, so when upltv is on this always reports not ready.
        if (useUpltv) {
            return false;
        }
        boolean hasReady = false;
        try {
            // Any exception from the readiness check is swallowed and reported as not ready.
            hasReady = LansaNiaInterstitial.hasInterstitial(gameEntry);
        } catch (Exception e) {
        }

        return hasReady;
    }

    public static boolean hasNativeAd(String gameEntry) {
        return LansaNiaNative.hasNativeAd(gameEntry);
    }

    /**
     * check if rewarded video ad is ready.
     *
     * @param gameEntryName .
     * @return
     */
    public static boolean hasRewardedVideo(String gameEntryName) {
        if (useUpltv) {
            return false;
        }
        boolean hasReady = false;
        try {
            hasReady = LansaNiaRewardedVideos.hasRewardedVideo(gameEntryName);
        } catch (Exception e) {
        }
        return hasReady;
    }

    public static boolean hasSmartAd(String gameEntry) {
        // The ad types the server allows for smart ads; each is checked below and kept in
        // loadAdSuccess only if that type is ready.
        ArrayList<String> smartAdTypes = JDAdMasterManager.getSmartAdsTypes();
        // The list is reset before the empty check, so an empty type list also leaves showSmartAd
        // with nothing to choose from.
        loadAdSuccess = new ArrayList<>();

        AdEventReporter.logInfo("BraneLinSDK--hasSmartAd--smartAdType--" + smartAdTypes);

        boolean hasAd = false;
        // Types other than the four handled here are skipped silently. Example: types [reward,
        // native] with only reward ready leaves loadAdSuccess as [reward] and returns true.
        if (smartAdTypes.isEmpty()) {
            return false;
        } else {
            // collect every ad type that is ready
            for (String adType : smartAdTypes) {
                if (adType.equals("reward")) {
                    if (hasRewardedVideo(gameEntry)) {
                        AdEventReporter.logInfo("BraneLinSDK--hasSmartAd--adtype-reward");
                        loadAdSuccess.add(adType);
                        hasAd = true;
                    }
                }

                if (adType.equals("interstitial")) {
                    if (hasInterstitial(gameEntry)) {
                        AdEventReporter.logInfo("BraneLinSDK--hasSmartAd--adtype-interstitial");
                        loadAdSuccess.add(adType);
                        hasAd = true;
                    }
                }

                if (adType.equals("native")) {
                    if (hasNativeAd(gameEntry)) {
                        AdEventReporter.logInfo("BraneLinSDK--hasSmartAd--adtype-native");
                        loadAdSuccess.add(adType);
                        hasAd = true;
                    }
                }

                if (adType.equals("interact")) {
                    if (hasInteractAd(gameEntry)) {
                        AdEventReporter.logInfo("BraneLinSDK--hasSmartAd--adtype-interact");
                        loadAdSuccess.add(adType);
                        hasAd = true;
                    }

                }
            }
        }

        return hasAd;
    }


    public static boolean hasSplash() {
        return JDSplashManager.hasSplash();
    }

    public static boolean hasSplashAd(String gameEntry) {
        return LansaNia.hasSplashAd(gameEntry);
    }

    /**
     * check if have video interact
     *
     * @param gameEntry
     * @return
     */
    public static boolean hasVideoInteract(String gameEntry) {
        return JDInteractManager.getInstance().hasInteract(gameEntry, "videoInteract", null);
    }

    /**
     * Init Ads only
     *
     * @param activity context.
     * @param puid PUID.
     */
    public static void initAds(Context activity, final String cpContentVersion, final String puid, final Map<String, String> customParams) {
        // A blank puid ends this method before the puid is stored or the A/B request is made, so
        // nothing is initialised.
        if( StringUtil.isBlank(puid) ){
            AdEventReporter.logError("Ignore the new version ads initialization entry");
            return;
        }
        // The puid is stored in AdEventReporter before the A/B request, so reporting started by
        // that request has it available.
        AdEventReporter.setPuid(puid);
        AdEventReporter.logInfo( "BraneLinSDK---initAds with puid:"
                + puid + "--InterFaceSDKVersion:" + InterFaceSDKVersion
                + "--pn:" + activity.getPackageName() );
        // The content version argument is passed through as the first argument; initAdsLog passes
        // cpid + "_" + gameId here.
        LansaNia.getAbSettingFromServer(cpContentVersion, puid, activity, customParams);
    }

    /**
     * Init Ads data collect SDK
     */
    private static void initAdsLog(final Context context, final String cpid, final String gameId, final String puid){
        Log.i("LManager", "JinitAdsLog--cpid:" + cpid + "---gameid:" + gameId);
        // The header manager is initialised with the combined cpid_gameId string before any
        // headers are added.
        HeaderManager.getInstance().init(context, cpid + "_" + gameId);
        // These header values are fixed strings, "1" for both sdk_version and cp_content_version,
        // not taken from InterFaceSDKVersion.
        HeaderManager.getInstance().putHeader("sdk_version", Integer.toString(1));
        HeaderManager.getInstance().putHeader("cp_content_version", "1");
        HeaderManager.getInstance().putHeader("device-id", puid);
        // The idfa header is added from the FingerInfo completion callback, so it is missing from
        // any request sent before that callback runs.
        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener<FingerInfo>() {
            @Override
            public void onFinish(FingerInfo fingerInfo) {
                // An id equal to the literal string "NULL" is treated as absent, the same as a
                // null id.
                if (fingerInfo != null && fingerInfo.getIdfa() != null && !fingerInfo.getIdfa().equals("NULL")) {
                    HeaderManager.getInstance().putHeader("idfa", fingerInfo.getIdfa());
                }
            }
        });

        // JMData logging is configured with the cpid, game id and puid, along with its post and
        // time endpoints and mask key.
        JMData.init(context,
                JMConfiguration.init(cpid, gameId)
                        .setPostUrl("https://light-client-log.example/clientlog/light_client_log")
                        .setTimeUrl("https://light-client-log.example/time")
                        .setPostMaskKey("YOUR_POST_MASK_KEY")
                        .setPUID( puid ) );
        Log.i("LManager", "JinitAdsLog--cpid:" + cpid + "---gameid:" + gameId);

        // Continues into initAds with no custom params. When the puid is blank, initAds returns
        // early but JMData has already been set up.
        initAds(context, cpid + "_" + gameId, puid, null);

        Log.i("LManager", "JMData init success");
    }

    /**
     * @param cpid cpid.
     * @param gameId game id.
     */
    public static void initSDK(final Context activity, final String cpid, final String gameId){
        // With this overload the puid is read from the device through Puid rather than supplied by
        // the caller.
        String puid = Puid.getPuid(activity);
        Log.e("LManager", "puid from com.jdtech.jmdata.id.Puid.getPuid:" + puid);
        // initAdsLog calls initAds, which makes an A/B settings request with this puid unless it
        // is blank.
        initAdsLog(activity, cpid, gameId, puid);
        Log.i("BraneLinSDK", "initSDK without puid" + "--InterFaceSDKVersion:" + InterFaceSDKVersion);
        // The puid is read again, this time from AdEventReporter, and that value is used in the
        // A/B request below.
        puid = AdEventReporter.getPuid(activity);
        // A second A/B settings request, using the same cpid_gameId key as the one made through
        // initAds.
        LansaNia.getAbSettingFromServer(cpid + "_" + gameId, puid, activity, null);
    }

    public static void initSplash(Context mActivity, FrameLayout mViewGroup) {
        JDSplashManager.init(mActivity, mViewGroup);
    }

    public static void onDestroy(Activity activity) {
        // Every lifecycle forwarder below is skipped while useUpltv is set.
        if (!useUpltv) {
            LansaNia.onDestroy(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (!useUpltv) {
            LansaNia.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (!useUpltv) {
            LansaNia.onResume(activity);
        }
    }

    public static void onStart(Activity activity) {
        if (!useUpltv) {
            LansaNia.onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        if (!useUpltv) {
            LansaNia.onStop(activity);
        }
    }

    /**
     * reset ad internal url
     * @param dev .
     */
    public static void resetAdsHost(boolean dev) {
        JDAdMasterManager.switchHost(dev);
    }

    public static void resetAdsModelVer() {
        JDAdMasterManager.useV1Model();
    }

    /**
     * switch ad url to #adsHost
     *
     * @param adsHost new host by name
     */
    public static void setAdsHost(String adsHost) {
        JDAdMasterManager.setAdHost(adsHost);
    }

    public static void setCocosAdsCallBack() {
        // Connects rewarded video, interstitial and native events to the Cocos bridge. It uses the
        // same registration calls as setRewardedVideoListener, setInterstitialListener and
        // setNativeListener, and load success and failure events are not forwarded.
        setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String placementId, BranelinAdInfo adInfo) {

            }

            @Override
            public void onRewardedVideoLoadFailure(String placementId, int code, String msg) {

            }

            @Override
            public void onRewardedVideoClosed(String placementId, BranelinAdInfo adInfo) {
                // Each forwarded event re-checks listener, so setCocosPluginListener can be called
                // before or after this method.
                if (listener != null) {
                    listener.callBackToCocos("rewardedVideoDidDisappear", adInfoToJsonStr(placementId, adInfo));
                }
            }

            @Override
            public void onRewardedVideoStarted(String placementId, BranelinAdInfo adInfo) {
                if (listener != null) {
                    listener.callBackToCocos("rewardedVideoDidAppear", adInfoToJsonStr(placementId, adInfo));
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(String placementId, int code, String msg) {
                if (listener != null) {
                    // Playback errors send only the raw placement id, not the JSON payload, and
                    // the error code and message are dropped.
                    listener.callBackToCocos("rewardedVideoDidFailToPlay", placementId);
                }
            }

            @Override
            public void onRewardedVideoCompleted(String placementId, BranelinAdInfo adInfo) {
                try {
                    if (listener != null) {
                        listener.callBackToCocos("rewardedVideoDidFinishPlay", adInfoToJsonStr(placementId, adInfo));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoClicked(String placementId, BranelinAdInfo adInfo) {
                if (listener != null) {
                    listener.callBackToCocos("rewardedVideoDidReceiveTap", adInfoToJsonStr(placementId, adInfo));
                }
            }
        });

        // Interstitial callbacks carry no entry name, so each one reads the entry the interstitial
        // is currently trying to show, together with ad info derived from its last response.
        LansaNiaInterstitial.setGameInterstitialListener(new LansaNiaInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                if (listener != null) {
                    listener.callBackToCocos("interstitialDidReceiveTap", adInfoToJsonStr(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse())));
                }
            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {

            }

            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                if (listener != null) {
                    listener.callBackToCocos("interstitialDidDisappear", adInfoToJsonStr(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse())));
                }
            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                if (listener != null) {
                    listener.callBackToCocos("interstitialDidAppear",  adInfoToJsonStr(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse())));
                }
            }
        });

        // Native events pass only the entry name to Cocos, with no ad info.
        setNativeListener(new BranelinSDKNativeAdListener() {
            @Override
            public void onNativeAdClicked(String entryName) {
                if (listener != null) {
                    listener.callBackToCocos("nativeAdDidReceiveTap", entryName);
                }
            }

            @Override
            public void onNativeAdDismissed(String entryName) {
                if (listener != null) {
                    listener.callBackToCocos("nativeAdDidDisappear", entryName);
                }
            }

            @Override
            public void onNativeAdDidShown(String entryName) {
                if (listener != null) {
                    listener.callBackToCocos("nativeAdDidAppear", entryName);
                }
            }
        });
    }

    public static void setCocosPluginListener(OnPluginResultListener listener) {
        // Assigns the static field, which shadows the parameter of the same name.
        BraneLinSDK.listener = listener;
    }

    public static void setDistributor(String distributor) {
        BraneLinSDK.distributor = distributor;
    }

    public static void setImageInteractListener(BraneLinImageInteractAdListener listener) {
        JDInteractManager.getInstance().setImageInteractAdListener(listener);
    }

    public static void setInteractAdListener(BraneLinInteractAdListener listener) {
        JDInteractManager.getInstance().setInteractAdListener(listener);
    }

    public static void setInterstitialListener(final BraneLinInterstitialAdListener adListener) {
        // Adapts LansaNiaInterstitial callbacks to the game listener's entry-name form. Any
        // exception thrown during the lookup or by the game's own handler is swallowed silently.
        LansaNiaInterstitial.setGameInterstitialListener(new LansaNiaInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialLoaded(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {
                try {
                    if (adListener != null) {
                        // A failure passes the numeric code and the error code's string form as
                        // the message.
                        adListener.onInterstitialFailed(interstitial.getCurrentTryToShowGameEntry(), errorCode.getIntCode(), errorCode.toString());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialShown(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialClicked(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialDismissed(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void setNativeCustomListener(BranelinSDKNativeCustomAdListener listener) {
        LansaNiaNative.setGameNativeCustomListener(listener);
    }

    public static void setNativeListener(BranelinSDKNativeAdListener listener) {
        LansaNiaNative.setGameNativeListener(listener);
    }

    /**
     * 设置textView字体色
     *
     * @param color
     */
    public static void setNativeViewTextColor(int color) {
        textColor = color;
    }

    /**
     * 设置激励视频监听器
     *
     * @param adListener .
     */
    public static void setRewardedVideoListener(BraneLinRewardedVideoListener adListener) {
        // Passed straight through; setCocosAdsCallBack and setUnityAdsCallBack register through
        // this same method.
        LansaNiaRewardedVideos.setGameRewardedVideoListener(adListener);
    }

    public static void setSplashListener(BraneLinSplashAdListener splashAdListener) {
        JDSplashManager.adListener = splashAdListener;
    }

    /**
     * Set Mark
     *
     * @param media
     */
    public static void setTaiChiList(List<Map<String, String>> media) {
        // Stores the caller's list by reference, so later changes the caller makes to that list
        // are visible through getTaichiList.
        taichiList = media;
    }

    public static void setUnityAdsCallBack() {
        // The Unity counterpart of setCocosAdsCallBack. It sends the same event names for rewarded
        // and interstitial ads, but the native events are named onNativeAdClicked,
        // onNativeAdDismissed and onNativeAdDidShown.
        setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String placementId, BranelinAdInfo adInfo) {

            }

            @Override
            public void onRewardedVideoLoadFailure(String placementId, int code, String msg) {

            }

            @Override
            public void onRewardedVideoClosed(String placementId, BranelinAdInfo adInfo) {
                // UnitySendMessage delivers the message to the named method on the Unity receiver;
                // the payload is the JSON built by adInfoToJsonStr.
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidDisappear", adInfoToJsonStr(placementId, adInfo));
            }

            @Override
            public void onRewardedVideoStarted(String placementId, BranelinAdInfo adInfo) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidAppear", adInfoToJsonStr(placementId, adInfo));
            }

            @Override
            public void onRewardedVideoPlaybackError(String placementId, int code, String msg) {
                // As on the Cocos side, a playback error sends only the placement id.
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidFailToPlay", placementId);
            }

            @Override
            public void onRewardedVideoCompleted(String placementId, BranelinAdInfo adInfo) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidFinishPlay", adInfoToJsonStr(placementId, adInfo));
            }

            @Override
            public void onRewardedVideoClicked(String placementId, BranelinAdInfo adInfo) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "rewardedVideoDidReceiveTap", adInfoToJsonStr(placementId, adInfo));
            }
        });

        // Load and failure events are left empty here too, so Unity hears only tap, appear and
        // disappear events for interstitials.
        LansaNiaInterstitial.setGameInterstitialListener(new LansaNiaInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "interstitialDidReceiveTap", adInfoToJsonStr(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse())));
            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {

            }

            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "interstitialDidDisappear", adInfoToJsonStr(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse())));
            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "interstitialDidAppear", adInfoToJsonStr(interstitial.getCurrentTryToShowGameEntry(), AdEventReporter.getAdInfo(interstitial.getLastAdResponse())));
            }
        });

        setNativeListener(new BranelinSDKNativeAdListener() {
            @Override
            public void onNativeAdClicked(String entryName) {
                // Native events pass the bare entry name as the message.
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "onNativeAdClicked", entryName);
            }

            @Override
            public void onNativeAdDismissed(String entryName) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "onNativeAdDismissed", entryName);
            }

            @Override
            public void onNativeAdDidShown(String entryName) {
                UnityPlayer.UnitySendMessage(UNITY_CLASS, "onNativeAdDidShown", entryName);
            }
        });
    }

    public static void setUserID(String puid) {
        // Null or empty ids are logged and ignored, leaving any earlier uid unchanged.
        if (puid == null || puid.length() <= 0) {
            Log.e("LManager", "setUserID params is null");
            return;
        }
        Log.i("LManager", "set uid:" + puid);
        // Writes the field directly. setUserId instead goes through AdEventReporter.setUid and
        // makes no empty check here.
        AdEventReporter.uid = puid;
    }

    public static void setUserId(String puid) {
        AdEventReporter.setUid(puid);
    }

    public static void setVideoInteractListener(BraneLinVideoInteractListener listener) {
        JDInteractManager.getInstance().setVideoInteractListener(listener);
    }

    public static void showBanner(int position) {
        JDBannerManager.showBanner(position);
    }

    /**
     * Show debug log
     *
     * @param show show log
     */
    public static void showDebugLog(boolean show) {
        AdEventReporter.setLogEnabled(show);
    }

    /**
     * @param gameEntry
     * @param size
     * @param branelinLogo
     */
    public static void showImageInteract(String gameEntry, Size size, boolean branelinLogo) {
        JDInteractManager.getInstance().showInteract(gameEntry, "imageInteract", size, branelinLogo);
    }

    /**
     * @param gameEntry
     * @param branelinLogo
     */
    public static void showInteractAd(String gameEntry, boolean branelinLogo) {
        JDInteractManager.getInstance().showInteract(gameEntry, "interact", null, branelinLogo);
    }

    public static void showInterstitialAd(String gameEntry) {
        // Passing nulls clears any Activity and ViewGroup recorded earlier for this entry's
        // interstitial.
        showInterstitialAd(gameEntry, null, null);
    }

    public static void showInterstitialAd(final String entryName, Activity activity, ViewGroup viewGroup) {
        // The containers are recorded on the calling thread before the show is posted, so they are
        // in the maps by the time the main-thread runnable runs.
        addShowEntryActivity(entryName, "interstitial", activity);
        addShowEntryViewGroup(entryName, "interstitial", viewGroup);
        // The show itself always runs on the main thread, whichever thread calls this method.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // useUpltv is read when the runnable runs, not when it was posted.
                if (useUpltv) {
                } else {
                    LansaNiaInterstitial.showInterstitial(entryName);
                }
            }
        });
    }

    public static void showNativeAdFixed(String gameEntry, int x, int y) {
        LansaNiaNative.showNativeAdFixed(gameEntry, x, y);
    }

    public static void showSmartAd(String gameEntry) {
        // Server prices per ad type. Only types that hasSmartAd put in loadAdSuccess are copied
        // into readyAdPrices below.
        HashMap<String, Double> adPrices = JDAdMasterManager.getAdPrices();
        HashMap<String, Double> readyAdPrices = new HashMap<>();

        AdEventReporter.logInfo("BraneLinSDK--showSmartAd--highPriceAdType--" + adPrices);

        // With no prices at all, nothing is shown and an error is logged.
        if (adPrices.isEmpty()) {
            AdEventReporter.logError("BraneLinSDK--showSmartAd--highPrice is empty");
            return;
        } else {
            // Example: loadAdSuccess [reward, interstitial] with prices {reward: 2.0,
            // interstitial: 3.5, native: 5.0} gives readyAdPrices {reward: 2.0, interstitial: 3.5},
            // because native was not ready.
            for (String adType : loadAdSuccess) {
                if (adPrices.containsKey(adType)) {
                    readyAdPrices.put(adType, adPrices.get(adType));
                }
            }

            // Starting at -1 means any price of 0 or more becomes the maximum. If readyAdPrices is
            // empty, the maximum stays -1 and the later loop finds nothing.
            double maxPrice = -1;

            for (Map.Entry<String, Double> entry : readyAdPrices.entrySet()) {
                AdEventReporter.logInfo("BraneLinSDK--showSmartAd--adType--" + entry.getKey()
                        + "--price--" + entry.getValue());

                // In the example above this pass leaves maxPrice at 3.5.
                if (entry.getValue() > maxPrice) {
                    maxPrice = entry.getValue();
                }
            }

            String finalAdType = "";

            // Only types whose price equals the maximum are tried, and readiness is checked again
            // at this point. If every top-priced type has stopped being ready, there is no
            // fallback to a cheaper type, and finalAdType stays empty.
            for (Map.Entry<String, Double> entry : readyAdPrices.entrySet()) {
                // When several types tie for the maximum, the first ready one found in HashMap
                // iteration order is chosen.
                if (entry.getValue() != maxPrice) {
                    AdEventReporter.logError("BraneLinSDK--showSmartAd--" + entry.getKey() + "price is not highest");
                    continue;
                } else if (entry.getKey().equals("reward")) {
                    if (hasRewardedVideo(gameEntry)) {
                        finalAdType = entry.getKey();
                        break;
                    }
                } else if (entry.getKey().equals("interstitial")) {
                    if (hasInterstitial(gameEntry)) {
                        finalAdType = entry.getKey();
                        break;
                    }
                } else if (entry.getKey().equals("native")) {
                    if (hasNativeAd(gameEntry)) {
                        finalAdType = entry.getKey();
                        break;
                    }
                } else if (entry.getKey().equals("interact")) {
                    if (hasInteractAd(gameEntry)) {
                        finalAdType = entry.getKey();
                        break;
                    }
                }
            }

            // The chosen type goes to the matching show method; for interstitial and interact, the
            // overloads without a container are used.
            switch (finalAdType) {
                case "reward":
                    showVideoAd(gameEntry);
                    AdEventReporter.logInfo("BraneLinSDK--showSmartAd--adtype-reward");
                    break;
                case "interstitial":
                    showInterstitialAd(gameEntry);
                    AdEventReporter.logInfo("BraneLinSDK--showSmartAd--adtype-interstitial");
                    break;
                case "native":
                    showNativeAdFixed(gameEntry, 2, 0);
                    AdEventReporter.logInfo("BraneLinSDK--showSmartAd--adtype-native");
                    break;
                case "interact":
                    showInteractAd(gameEntry);
                    AdEventReporter.logInfo("BraneLinSDK--showSmartAd--adtype-interact");
                    break;
                // Reached when nothing is ready at the top price, including when hasSmartAd was
                // not called first and loadAdSuccess is empty.
                default:
                    AdEventReporter.logError("BraneLinSDK--showSmartAd--error");
            }
        }
    }

    public static void showSplash(Context context, FrameLayout frameLayout) {

        JDSplashManager.showSplash(context, frameLayout);
    }

    public static void showSplashAd(String gameEntry) {
    }

    /**
     * show a rewarded video ad
     */
    public static void showVideoAd(String gameEntry) {
        // Passing null overwrites any Activity recorded earlier for this entry's reward show.
        showVideoAd(gameEntry, null);
    }

    /**
     * @param gameEntry
     */
    public static void showVideoInteract(String gameEntry, boolean branelinLogo) {
        JDInteractManager.getInstance().showInteract(gameEntry, "videoInteract", null, branelinLogo);
    }

    /**
     * Show web interact ad
     * @param gameEntry
     */
    public static void showWebInteractAd(String gameEntry, String url, boolean branelinLogo, String gameWidth, String gameHeight) {
        JDInteractManager.getInstance().showWebInteractAd(gameEntry, url, branelinLogo, gameWidth, gameHeight);
    }
    public static void showBanner(String gameentry, Activity activity, ViewGroup viewGroup) {
        // Only records the Activity and ViewGroup under the "banner" key for later lookups; no
        // banner is shown from here.
        addShowEntryActivity(gameentry, "banner", activity);
        addShowEntryViewGroup(gameentry, "banner", viewGroup);
    }

    public static void setNativeCustomWidth(float topWidth) {
    }

    public static void showUpltvDebugView(Context context) {
    }

    /**
     * Show image interact ad
     *
     * @param gameEntry
     */
    public static void showImageInteract(String gameEntry, Size resolution) {
        JDInteractManager.getInstance().showInteract(gameEntry, "imageInteract", resolution, false);
    }

    /**
     * Show interact ad
     *
     * @param gameEntry
     */
    public static void showInteractAd(String gameEntry) {
        JDInteractManager.getInstance().showInteract(gameEntry, "interact", null, false);
    }

    /**
     * show a native ad with the given width
     */
    public static void showNativeAdFixed(String gameEntry, String adUnitId, float width, Context context) {
        // The width is set on JDNativeManager before the show call, so the show uses it.
        JDNativeManager.setNativeWidth(width);
        LansaNiaNative.showNativeAdFixed(gameEntry, adUnitId, context);
    }

    /**
     * show a rewarded video ad
     */
    public static void showVideoAd(String gameEntry, Activity activity) {
        // Only the Activity is recorded for rewarded video; no ViewGroup entry is written for the
        // "reward" key.
        addShowEntryActivity(gameEntry, "reward", activity);
        // As with interstitials, the show is posted to the main thread and skipped when useUpltv
        // is set.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (useUpltv) {

                } else {
                    LansaNiaRewardedVideos.showRewardedVideo(gameEntry);
                }
            }
        });
    }

    /**
     * Show video interact ad
     *
     * @param gameEntry
     */
    public static void showVideoInteract(String gameEntry) {
        JDInteractManager.getInstance().showInteract(gameEntry, "videoInteract", null, false);
    }

    /**
     * Init SDK with puid
     *
     * @param cpid          cpid.
     * @param puid          puid.
     */
    public static void initSDK(final Context activity, final String cpid, final String versionName, final String puid) {
        // The caller supplies the puid, and it is stored before logging setup; initAdsLog later
        // stores it again through initAds.
        AdEventReporter.setPuid(puid);
        Log.i("LManager", "initSDK with puid:" + puid + "--InterFaceSDKVersion:" + InterFaceSDKVersion);
        // versionName takes the place of the game id, so headers, JMData and the A/B key are all
        // built from cpid_versionName.
        initAdsLog(activity, cpid, versionName, puid);
        // As in the other initSDK, this repeats the A/B request that initAds makes when the puid
        // is not blank.
        LansaNia.getAbSettingFromServer(cpid + "_" + versionName, puid, activity, null);
    }

    /**
     * Game-facing callback for the server parameter map; getInGameOnlineParams adapts it to
     * LansaNia's own listener type.
     */
    public interface InGameOnlineParamsListener extends IPublic {

        public void onlineParamsUpdate(Map<String, String> serverParams);

    }

    public interface PrintOut extends IPublic {
        void outPut(String TAG, String message);
    }

    /**
     * Bridge into Cocos; the Cocos callbacks in setCocosAdsCallBack reach the game only through
     * this.
     */
    public interface OnPluginResultListener extends IPublic {

        /**
         * funcName is an event name such as "rewardedVideoDidAppear", and args is either the JSON
         * payload or a bare entry or placement id, depending on the event.
         */
        public void callBackToCocos(String funcName, String args);

    }
}

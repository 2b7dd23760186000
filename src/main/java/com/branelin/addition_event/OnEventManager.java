/*
 * Filters game events by game id and name before passing them to `Logger`'s AF, Firebase and
 * Facebook methods; three names are also forwarded to `HMHelper` first. The game id is read once
 * from "game_id" config and cached statically. Three game ids rename level events and check a
 * whitelist. Six others count boss kills among "No9_battle_return" events in a 24-hour window. Any
 * event still not allowed is checked against `sendableEvents`.
 */
package com.branelin.addition_event;

import android.content.Context;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class OnEventManager {


    private static OnEventManager instance = null;
    /**
     * This caches the game id for all calls; if config returns null, the next call reads it again.
     */
    private static String gameId;

    //白名单，列表内表示可传
    private static final String[] eventWhitelist = new String[]{
            "vipLevel1", "vipLevel2", "vipLevel3", "vipLevel4", "vipLevel5",
            "vipLevel6", "vipLevel7", "vipLevel8", "vipLevel9", "vipLevel10",
            "vipLevel11", "vipLevel12", "vipLevel13", "vipLevel14", "vipLevel15",
            "tutorialflowlv2", "tutorialflowlv3", "tutorialflowlv4", "tutorialflowlv7", "tutorialflowlv9",
            "tutorialflowlv10", "tutorialflowlv11", "tutorialflowlv14", "tutorialflowlv15", "tutorialflowlv19",
            "tutorialflowlv20", "tutorialflowlv21", "tutorialflowlv24", "tutorialComplete", "joinTheAlliance",
            "castleLevel1", "castleLevel2", "castleLevel3", "castleLevel4", "castleLevel5",
            "castleLevel6", "castleLevel7", "castleLevel8", "castleLevel9", "castleLevel10",
            "getMarried"
    };
    /**
     * An event named exactly one of these gets the "level" param appended, for example "vipLevel"
     * with level 3 becomes "vipLevel3". A missing level gives "vipLevelnull", which matches
     * nothing.
     */
    private static final String[] levelPrefixes = new String[]{
            "roleLevel",
            "vipLevel",
            "tutorialflowlv",
            "castleLevel"
    };

    /**
     * These names are allowed for every game id, except that "first_app_launch" and "activate_app"
     * go only to `logFacebookEvent`.
     */
    private static final String[] sendableEvents = new String[]{
            "first_open",
            "login_retentionDay1",
            "login_retentionDay3",
            "login_retentionDay7",
            "login",
            "retentionDay1",
            "retentionDay3",
            "retentionDay7",
            "ad_view",
            "ad_click",
            "addToPayment",
            "purchase",
            "first_app_launch",
            "activate_app",
            "first_pay"

    };

    /**
     * These names reach `HMHelper` before any filtering, whether or not they are later sent on.
     */
    private static final String[] hmEvents = new String[]{
            "updateHMInfo",
            "purchase",
            "addToPayment"
    };
    private OnEventManager() {
    }

    public static OnEventManager getInstance() {
        if (instance == null) {
            synchronized (OnEventManager.class) {
                if (instance == null) {
                    instance = new OnEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * `eventName` must not be null. Null params become an empty map so the later `get` calls
     * cannot fail on the map itself.
     */
    public void logEvent(Context context, String eventName, Map eventParams) {
        if (gameId == null) {
            gameId = SDKConfigManager.getInstance().getStringConfig("game_id", context);
        }
        if (eventParams == null) {
            eventParams = new HashMap();
        }
        for (String hmEvent : hmEvents) {
            if (eventName.equals(hmEvent)) {
                HMHelper.getInstance().logHm(eventName, eventParams);
            }
        }

        boolean canSend = false;
        if ("yuanyou_qingyunjue2".equals(gameId)
                || "kb_swordlight".equals(gameId)
                || "xmkoudai_mushroom".equals(gameId)) {
                for (String prefix : levelPrefixes) {
                    if (prefix.equals(eventName)) {
                        eventName = eventName + eventParams.get("level");
                        break;
                    }
                }
                //roleLevel 只上报以0结尾的等级
                if (eventName.contains("roleLevel") && eventName.endsWith("0")) {
                    canSend = true;
                }
                for (String event : eventWhitelist) {
                    if (event.equals(eventName)) {
                        canSend = true;
                        break;
                    }
                }
        } else if ("chenzong_vampiregat".equals(gameId)
                || "chenzong_vampirehwt".equals(gameId)
                || "chenzong_vampirejp".equals(gameId)
                || "chenzong_spaceagent".equals(gameId)
                || "chenzong_feituhw".equals(gameId)
                || "chenzong_spacehw".equals(gameId)) {
                if ("No9_battle_return".equals(eventName)) {
                    long now = System.currentTimeMillis();
                    // A stored value of -1 means unset, so the first battle return starts the
                    // 24-hour window at the current time.
                    long active = PreferencesUtil.getLong(context, "24hours_active");
                    if (active == -1) {
                        PreferencesUtil.putLong(context, "24hours_active", now);
                        active = now;
                    }
                    // 24*60*60*1000L is 86,400,000 ms; the L suffix keeps the product in long
                    // arithmetic.
                    if ((now - active) <= 24 * 60 * 60 * 1000L) {
                        // "bosskill" must hold a Boolean, since it is cast and unboxed.
                        if (eventParams.get("bosskill") != null && (boolean) eventParams.get("bosskill")) {
                            int pass = PreferencesUtil.getInt(context, "pass_level", 0) + 1;
                            PreferencesUtil.putInt(context, "pass_level", pass);
                            // Every count is saved. At counts 4, 6, 8 and 10, "pass_level_N" goes
                            // to AF and Firebase without params, and the method returns.
                            if (pass == 4 || pass == 6 || pass == 8 || pass == 10) {
                                String newEventName = "pass_level_" + pass;
                                Logger.logAFEvent(context, newEventName, null);
                                Logger.logFirebaseEvent(context, newEventName, null);
                                return;
                            }
                        }
                    }
                }
        }

        // "No9_battle_return" is in neither list, so unless it returned above, it ends at the
        // "can't send" log.
        if (!canSend) {
            for (String event : sendableEvents) {
                // Any name containing "24hours_ad" matches on the first loop pass, whatever the
                // array holds.
                if (eventName.equals(event) || eventName.contains("24hours_ad")) {
                    //first_app_launch 和 activate_app 只上报 Facebook
                    if (!"first_app_launch".equals(eventName) && !"activate_app".equals(eventName)) {
                        canSend = true;
                        break;
                    } else {
                        Logger.logFacebookEvent(context, eventName, eventParams);
                        return;
                    }
                }
            }
        }

        // An allowed event goes to all three `Logger` targets with the same name and params.
        if (canSend) {
            LogUtil.d("addition_event", "AdditionEvents onEvents send:" + eventName);
            Logger.logAFEvent(context, eventName, eventParams);
            Logger.logFirebaseEvent(context, eventName, eventParams);
            Logger.logFacebookEvent(context, eventName, eventParams);
        } else {
            LogUtil.d("addition_event", "AdditionEvents onEvents can't send:" + eventName);
        }
    }

}

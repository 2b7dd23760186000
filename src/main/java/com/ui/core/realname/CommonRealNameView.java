/*
 * Drives real-name verification and play-time limits for the game UI. queryRealName stores the
 * caller's addiction callback. queryRealnameInfo asks the SDK for the player's status and, when
 * the player is verified, runs one heartbeat at once and then a check that reschedules itself
 * every minute, flipping canEntryGame and either letting the player in or reporting a limit.
 * realnameAuthentication checks and submits a name and ID number and remembers pairs the server
 * rejected, so they are refused locally next time. allowEntryGame and limitTime both remove the
 * verification view and notify the stored callback, and removeRunnable stops the periodic check.
 */
package com.ui.core.realname;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.Base64;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKRealNameHeartBeatCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.ui.core.BaseView;
import com.ui.core.CommonListener;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.CountdownTextHelper;
import com.ui.core.utils.ResourceIdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class CommonRealNameView extends BaseView {
    /**
     * Preferences key: once true is stored under it, allowEntryGame stops logging the first-entry
     * event, so that event is sent only once while the preference is kept.
     */
    public static final String FIRTH_ENTER = "realname_firth_enter";
    /**
     * Set by queryRealName. allowEntryGame reports success to it and limitTime reports failed. If
     * it is null, both skip the notification and clearViewContent.
     */
    protected CommonListener<Object, Object> addictionCallBack;
    /**
     * The periodic heartbeat check, kept in a field so that removeRunnable can cancel it.
     */
    Runnable heartBeatRunnable;
    /**
     * Becomes true after the first allowEntryGame call and is never reset in this class. After
     * that, later allowEntryGame calls skip view removal and notification, and limit reports use
     * LIMIT_LOGIN instead of LIMIT_NOT_LOGIN.
     */
    protected boolean alreadyLogin = false;
    /**
     * Name and ID pairs the server answered with VerifyFailed or IDIllegal, stored with spaces
     * removed and the ID upper-cased. They are held only in memory for the life of this view.
     */
    private List<Map<String, String>> realNameRecords = new ArrayList();
    /**
     * Starts true. The heartbeat handlers set it to false when the status is not NORMAL, and the
     * periodic check sets it back to true on NORMAL.
     */
    protected boolean canEntryGame = true;

    public CommonRealNameView(Context context) {
        super(context);
    }

    /**
     * Only the first call removes the given view, logs events and notifies success, but every call
     * leaves alreadyLogin true. The heartbeat paths pass null for the view.
     */
    public void allowEntryGame(View realNameView) {
        LogUtil.i("UI", "allowEntryGame alreadyLogin:" + this.alreadyLogin);
        if (!this.alreadyLogin) {
            LogUtil.e("UI", "allowEntryGame--身份认证成功，且在可玩的时间内，可进入游戏");
            removeView(realNameView);
            // The first-entry event is logged only while FIRTH_ENTER is not stored as true, and
            // true is stored right after, so it is not logged again.
            if (!PreferencesUtil.getBoolean(getContext(), FIRTH_ENTER)) {
                BranelinSDKEvents.logCustomEvent("realname_first_enter_game_ui", null);
                PreferencesUtil.putBoolean(getContext(), FIRTH_ENTER, true);
            }
            BranelinSDKEvents.logCustomEvent("addiction_normal", null);
            CommonListener<Object, Object> commonListener = this.addictionCallBack;
            // With no registered callback, the view content is kept, because clearViewContent runs
            // only after a notification.
            if (commonListener != null) {
                commonListener.success(null);
                clearViewContent();
            }
        }
        this.alreadyLogin = true;
    }

    public boolean isCanEntryGame() {
        return this.canEntryGame;
    }

    /**
     * Unlike allowEntryGame, this does not check alreadyLogin, so every call removes the view,
     * logs addiction_limited and, if a callback is set, reports failed with null and clears the
     * view content.
     */
    public void limitTime(View realNameView) {
        LogUtil.e("UI", "limitTime--防成谜到时间");
        removeView(realNameView);
        BranelinSDKEvents.logCustomEvent("addiction_limited", null);
        CommonListener<Object, Object> commonListener = this.addictionCallBack;
        if (commonListener != null) {
            commonListener.failed(null);
            clearViewContent();
        }
    }

    /**
     * Only stores the callback that allowEntryGame and limitTime notify later; it starts no query
     * itself.
     */
    public void queryRealName(CommonListener<Object, Object> addictionCallBack) {
        this.addictionCallBack = addictionCallBack;
    }

    /**
     * Shows the loading overlay and asks the SDK for the real-name status; a successful reply
     * removes the overlay before branching. The listener gets the info on a NORMAL first
     * heartbeat, or an InternalError code when the player is limited or unverified. SDK errors go
     * to parseBranelinSDKError instead of the listener.
     */
    public void queryRealnameInfo(final InnerListener<Object, Integer> listener) {
        addLoadingView();
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo realnameInfo) {
                LogUtil.e("UI", "queryRealnameInfo--身份验证成功：" + realnameInfo);
                removeLoadingView();
                BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = realnameInfo.getStatus();
                switch (status) {
                    // Verified or IDExist: turns on prevention, then checks the heartbeat at once
                    // before letting the player in.
                    case Verified:
                    case IDExist:
                        BranelinSDKRealNameManager.getInstance().openPrevention();
                        LogUtil.e("UI", "queryRealnameInfo Verified IDExist");
                        BranelinSDKRealNameManager.getInstance().heartBeatOnceImmediately(new BranelinSDKRealNameHeartBeatCallback() {
                            @Override
                            public void onSuccess(BranelinSDKRealnameHeartBeat branelinSDKRealnameHeartBeat) {
                                // The status is read through the static getStatus, not from the
                                // callback argument.
                                if (BranelinSDKRealnameHeartBeat.getStatus() == BranelinSDKRealnameHeartBeat.Status.NORMAL) {
                                    LogUtil.i("UI", "queryRealnameInfo--NORMAL-1");
                                    // allowEntryGame runs before the periodic check is scheduled,
                                    // so alreadyLogin is already true when a later tick reports a
                                    // limit.
                                    allowEntryGame(null);
                                    listener.onSuccessful(realnameInfo);
                                    // Re-checks the heartbeat status every minute and reschedules itself.
                                    heartBeatRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the SDK has no heartbeat yet, this tick only
                                            // reschedules itself.
                                            if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                                if (BranelinSDKRealnameHeartBeat.getStatus() == BranelinSDKRealnameHeartBeat.Status.NORMAL) {
                                                    LogUtil.d("UI", "queryRealnameInfo--NORMAL-2");
                                                    canEntryGame = true;
                                                    // Repeated NORMAL ticks call allowEntryGame again;
                                                    // after the first call this only keeps alreadyLogin
                                                    // true.
                                                    allowEntryGame(null);
                                                } else {
                                                    LogUtil.d("UI", "queryRealnameInfo--限制进入游戏");
                                                    canEntryGame = false;
                                                    // A limited tick reports failure again every minute
                                                    // while the limit lasts, choosing LIMIT_LOGIN once
                                                    // the player has entered and LIMIT_NOT_LOGIN before
                                                    // that.
                                                    listener.onFailed(!alreadyLogin ? InternalError.LIMIT_NOT_LOGIN : InternalError.LIMIT_LOGIN);
                                                }
                                            } else {
                                                LogUtil.d("UI", "queryRealnameInfo--getHeatBeat is null");
                                            }
                                            // Posts itself again 60000 ms (one minute) later on
                                            // the main thread, so the check repeats until
                                            // removeRunnable cancels it.
                                            ThreadUtil.runOnMainThread(this, 60000L);
                                        }
                                    };
                                    ThreadUtil.runOnMainThread(heartBeatRunnable, 60000L);
                                    return;
                                }
                                // If the first heartbeat is not NORMAL, entry is blocked and no
                                // periodic check is scheduled.
                                canEntryGame = false;
                                listener.onFailed(!alreadyLogin ? InternalError.LIMIT_NOT_LOGIN : InternalError.LIMIT_LOGIN);
                            }

                            @Override
                            public void onFail(BranelinSDKError error) {
                                parseBranelinSDKError(error, true);
                            }
                        });
                        return;
                    // Verifying lets the player in with no heartbeat check, and the listener is
                    // not called.
                    case Verifying:
                        LogUtil.d("UI", "queryRealnameInfo--Verifying");
                        allowEntryGame(null);
                        return;
                    // Unverified or rejected identities get a toast and the realname_show_view
                    // event, and the listener receives NOT_REALNAME.
                    case NotAuthentication:
                    case VerifyFailed:
                    case IDIllegal:
                        ToastUtil.center("您还没实名认证，请认证！", getContext());
                        BranelinSDKEvents.logCustomEvent("realname_show_view", null);
                        listener.onFailed(InternalError.NOT_REALNAME);
                        return;
                    // This branch and the SysBusy/UnDefined branch only show a toast; the listener
                    // is never called for these statuses.
                    case VerifyFailedOverTimes:
                        ToastUtil.center("身份正在审核，请稍后重试", getContext());
                        return;
                    case SysBusy:
                    case UnDefined:
                        ToastUtil.center("系统繁忙，请稍后重试", getContext());
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                parseBranelinSDKError(error, true);
            }
        });
    }

    /**
     * Checks the input locally before any request: a blank check on the ID, then on the name, then
     * the list of remembered rejections, then the ID pattern. Each local rejection shows a toast
     * and returns without calling the listener. A submitted request reports every outcome through
     * listener.onFailed, with REALNAME_SUCC meaning success.
     */
    public void realnameAuthentication(final View realNameView, final String name, final String idCard, final InnerListener<Object, Integer> listener) {
        if (StringUtil.isBlank(idCard)) {
            ToastUtil.center("身份证号不能为空", getContext());
            return;
        }
        if (StringUtil.isBlank(name)) {
            ToastUtil.center("姓名不能为空", getContext());
            return;
        }
        // Spaces are stripped from both fields, so the lookup and the request use the same values;
        // for example " A B " becomes "AB".
        final String strippedName = name.replaceAll(" ", "");
        final String strippedId = idCard.replaceAll(" ", "");
        // The confirm button is found by resource name and may be null; in that case a rejection
        // shows only the toast and starts no countdown.
        final Button button = realNameView.findViewById(ResourceIdUtil.getViewId(getContext(), "btn_confirm_realName"));
        // Reject a name/ID pair that the server already refused.
        Iterator<Map<String, String>> it = this.realNameRecords.iterator();
        while (it.hasNext()) {
            Map<String, String> record = it.next();
            // The match uses the space-stripped input and the ID upper-cased as it is remembered,
            // so a remembered pair is refused however it was spaced or its check letter was cased.
            if (strippedId.toUpperCase().equals(record.get("idCard")) && strippedName.equals(record.get("name"))) {
                ToastUtil.center("填写信息有误", getContext());
                if (button != null) {
                    CountdownTextHelper.createCountDownTimer(getContext(), button, "认证", 5).start();
                    return;
                }
                return;
            }
        }
        // The pattern check, the encoded event value and the request all use this upper-cased ID.
        String upperId = strippedId.toUpperCase();
        // Accepts 18 characters: a nonzero digit plus five digits, a year beginning with 18, 19,
        // 20 or 3 and a digit, followed by two more digits, a month from 01 to 12, a day field,
        // three digits, and a final digit or X. For example 12345619900115000X passes as 123456,
        // 1990, 01, 15, 000, X.
        if (!upperId.matches("^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")) {
            ToastUtil.center("填写信息有误", getContext());
            if (button != null) {
                CountdownTextHelper.createCountDownTimer(getContext(), button, "认证", 5).start();
                return;
            }
            return;
        }
        // The analytics event gets the ID only in this encoded form, while the name is logged as
        // entered after space stripping.
        final String idCardBase64 = Base64.encode(upperId, "UTF-8");
        BranelinSDKEvents.logCustomEvent("realname_click_auth_ui", new HashMap<String, Object>() {
            {
                put("name", strippedName);
                put("idCard_base64", idCardBase64);
            }
        });
        addLoadingView();
        // Sends the stripped name and the upper-cased ID; the result comes back either through
        // onSuccess with a status or through onFail with an SDK error.
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(strippedName, upperId, new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo realnameInfo) {
                removeLoadingView();
                LogUtil.e("UI", "realnameAuthentication onSuccess--info:" + realnameInfo.toString());
                BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = realnameInfo.getStatus();
                String msg = realnameInfo.getMsg();
                switch (status) {
                    case Verified:
                    case IDExist:
                        LogUtil.e("UI", "realnameAuthentication Verified IDExist");
                        // Success is reported through onFailed with REALNAME_SUCC; only Verified
                        // and IDExist remove the view, Verifying does not.
                        removeView(realNameView);
                        listener.onFailed(InternalError.REALNAME_SUCC);
                        return;
                    case Verifying:
                        LogUtil.d("UI", "realnameAuthentication--Verifying");
                        listener.onFailed(InternalError.REALNAME_SUCC);
                        return;
                    case NotAuthentication:
                    case SysBusy:
                    case UnDefined:
                        // Passes the getWaitSec value as the failure code, then shows a toast with
                        // the server message when there is one, or a generic retry message when it
                        // is blank.
                        listener.onFailed(Integer.valueOf(realnameInfo.getWaitSec()));
                        LogUtil.e("UI", "realnameAuthentication UnDefined SysBusy NotAuthentication Verifying");
                        if (StringUtil.isBlank(msg)) {
                            ToastUtil.center("实名认证失败,请重试", getContext());
                            return;
                        }
                        ToastUtil.center("实名认证失败:" + msg, getContext());
                        return;
                    case VerifyFailed:
                    case IDIllegal:
                        LogUtil.e("UI", "realnameAuthentication IDIllegal VerifyFailed");
                        // The listener gets two onFailed calls here: first the wait value, then
                        // REALNAME_NAMENOT_MATCH_ID.
                        listener.onFailed(Integer.valueOf(realnameInfo.getWaitSec()));
                        listener.onFailed(InternalError.REALNAME_NAMENOT_MATCH_ID);
                        // Remembers the rejected pair, so submitting it again is refused locally
                        // without a request.
                        Map<String, String> record = new HashMap<>();
                        record.put("name", strippedName);
                        record.put("idCard", upperId);
                        realNameRecords.add(record);
                        return;
                    case VerifyFailedOverTimes:
                        // Only a toast is shown; the listener is not called for this status.
                        LogUtil.e("UI", "realnameAuthentication VerifyFailedOverTimes");
                        ToastUtil.center("您今日已经超过认证次数,请明日再试！", getContext());
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.e("UI", "realnameAuthentication--身份验证失败:" + error);
                parseBranelinSDKError(error, true);
            }
        });
    }

    /**
     * Cancels the pending periodic heartbeat check if one was scheduled; the field keeps its
     * reference after cancelling.
     */
    public void removeRunnable() {
        Runnable runnable = this.heartBeatRunnable;
        if (runnable != null) {
            ThreadUtil.removeCallbackOnMain(runnable);
        }
    }
}

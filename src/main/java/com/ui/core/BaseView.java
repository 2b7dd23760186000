/*
 * Serves as the shared base for SDK screens drawn over the host Activity's content frame, handling
 * token checks, error toasts, customer-service and policy links, and a first-run agreement guide.
 * Every view change goes through addView and removeView, which hand work to the main thread and
 * attach to or detach from rootView. updateAccessToken is the single place that refreshes
 * accessToken and accountId, and it also clears the loading overlay, so any method that calls it
 * hides a spinner already showing. The guide flow stores a listener in guidListener, shows the
 * guide view and its confirm view in turn, and calls that listener only after the user agrees or
 * no guide is needed.
 */
package com.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LoginWithCustomSVC;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.gameterm.TermManager;
import com.ui.core.activity.MyWebViewActivity;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.ViewUtil;
import com.ui.core.utils.ExitAppUtil;
import com.ui.core.utils.ConfigurationReceiver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses share one rootView and one loadingView per instance, so anything they add sits in the
 * same content frame as the spinner.
 */
public abstract class BaseView {
    /**
     * A weak reference means getContext() returns null once the Activity has been collected, so
     * callbacks that arrive late can see a null context.
     */
    private final WeakReference<Context> contextRef;
    protected CommonListener<Object, Object> guidListener;
    /**
     * Preference key written true by guidAgree and read by needShowGuid; once set, the guide is
     * never shown again for this install.
     */
    public final String AGREE_PAGE = "already_agree_page";
    public final View loadingView;
    public final FrameLayout rootView;
    public BranelinSDKAccessToken accessToken;
    public String cgi;
    public String accountId;
    public View useinfo_protect;
    public View useinfo_protect_comfirm;
    public ConfigurationReceiver mConfigurationChangeReceiver;
    public static final String TAG = "UI";

    /**
     * Created lazily by setClickViewListener or getOpenViewListenerByViewId; stays null until one
     * of them runs.
     */
    public Map<ViewId, CommonListener<Object,Object>> openViewMap;
    /**
     * The context must be an Activity, because the content frame is found by casting it; any other
     * Context throws ClassCastException here.
     */
    public BaseView(Context context) {
        this.contextRef = new WeakReference<>(context);
        // The game id is read once and cached; the cgi equality checks further down compare
        // against this value.
        this.cgi = BranelinSDKCore.getInstance().getGameId(getContext());
        rootView = ((Activity) contextRef.get()).findViewById(android.R.id.content);
        // Inflated with no parent, so the spinner stays detached until addLoadingView attaches it
        // to rootView.
        loadingView = View.inflate(contextRef.get(), R.layout.view_loading, null);
        updateAccessToken(null);
        // initView runs inside the base constructor, so a subclass override executes before that
        // subclass's own field initializers have run.
        initView();
    }

    public void initView() {

    }

    public Context getContext() {
        return this.contextRef.get();
    }

    /**
     * Returns true when there is no token, no linked account, or every linked account has a null
     * type or the visitor type. For example, linked accounts [visitor, phone] give false as soon
     * as the phone entry is reached. Refreshing the token first also removes the loading view.
     */
    public boolean isTouristOnly() {
        updateAccessToken(null);
        final boolean[] res = {true};
        if (this.accessToken != null && this.accessToken.getLinkedAccount() != null) {
            for (BranelinSDKThirdPartyAccount account: this.accessToken.getLinkedAccount().getAccounts()) {
                if (account.getType() != null && (! account.getType().getName().equals(BranelinSDKAccountType.Visitor.getName()))) {
                    res[0] = false;
                    break;
                }
            }
        }
        return res[0];
    }

    /**
     * Matches by type name against the current token's linked accounts. A null argument always
     * yields false, because every entry is skipped.
     */
    public boolean accountLinkByType(BranelinSDKAccountType type) {
        updateAccessToken(null);
        if (this.accessToken != null && this.accessToken.getLinkedAccount() != null) {
            for (BranelinSDKThirdPartyAccount account: this.accessToken.getLinkedAccount().getAccounts()) {
                //type nullable
                if (account.getType() == null || type == null) {
                    continue;
                }

                LogUtil.i("accountLinkByType getType:" + account.getType().getName());
                if (account.getType().getName().equals(type.getName())) {
                    return true;
                }

            }
        }
        return false;
    }

    public String uiType() {
        return "";
    }

    /**
     * Re-reads the current token from the SDK each call; accountId becomes null when no token
     * exists. Callers may pass a view to dismiss in the same step; null means only the spinner is
     * removed.
     */
    public void updateAccessToken(View aView) {
        this.accessToken = BranelinSDKAccessToken.currentAccessToken();
        accountId = (accessToken != null) ? this.accessToken.getUid() : null;
        LogUtil.i("updateAccessToken accountId:" + accountId);
        removeLoadingView();
        removeView(aView);
    }

    public void addLoadingView() {
        addView(loadingView);
    }

    public void removeLoadingView() {
        removeView(loadingView);
    }

    /**
     * Null is ignored. The view is removed from its parent before it is added, because Android
     * throws IllegalStateException when a view that still has a parent is added again.
     */
    public void addView(View aView) {
        if (aView == null) {
            return;
        }
        removeView(aView);

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override public void run() {
                rootView.addView(aView);
            }
        });
    }

    /**
     * Detaching only happens on the main thread and only when the view currently has a parent, so
     * calling this for a view that is already detached does nothing.
     */
    public void removeView(View aView) {
        if (aView == null) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override public void run() {
                if (aView.getParent() != null) {
                    rootView.removeView(aView);
                }
            }
        });
    }

    public void addCurrView() {

    }

    public void removeCurrView() {

    }

    public void refreshView() {

    }

    public void clearViewContent() {

    }

    /**
     * The token is refreshed before the spinner is added; reversing the order would have
     * updateAccessToken remove the spinner that was just shown. With no token, failure is reported
     * through the InternalError overload with TOKEN_NULL. Otherwise the server checks the session
     * token, and both outcomes remove the spinner before calling back.
     */
    public void verifyToken(final InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener) {
        updateAccessToken(null);
        addLoadingView();
        if (this.accessToken == null) {
            removeLoadingView();
            listener.onFailed(InternalError.TOKEN_NULL);
            return;
        }
        BranelinSDKLoginManager.getInstance().verifySessionToken(getContext(), this.accessToken.getSessionToken(), new BranelinSDKCallback<String>() {
            @Override
            public void success(String value) {
                removeLoadingView();
                // Passes the accessToken field as it is when the callback runs, not the value
                // captured at the start.
                listener.onSuccessful(accessToken);
            }
            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView();
                LogUtil.e("verifyToken onFailed1:" + error);
                listener.onFailed(error);
            }
        });
    }

    /**
     * Always removes the spinner and logs the error; a toast appears only when isTips is true and
     * the error is non-null with a client or server domain. Other domains, and the codes that
     * return early, show nothing.
     */
    public void parseBranelinSDKError(BranelinSDKError error, boolean isTips) {
        removeLoadingView();
        LogUtil.e(TAG, "branelin sdk error:" + error);
        if (! isTips) {
            return;
        }
        if (error != null) {
            String aString = "";
            if ("SDKErrorDomainSDKClient".equals(error.getErrorDomain())) {
                switch (error.getClientCode()) {
                    case 100000:
                    case 101001:
                    case 101002:
                    case 101003:
                    case 101004:
                    case 101005:
                    case 101006:
                    case 101007:
                    case 101008:
                    case 101009:
                    case 101010:
                    case 101011:
                    case 101012:
                    case 101013:
                    case 101014:
                    case 101015:
                        // Every phone-number client code shows its code in brackets after a
                        // message; for 101007 that is the generic failure text followed by
                        // "(101007)", while 101004, 101005 and 101008 each get their own hint.
                        aString = "(" + error.getClientCode() + ")";
                        if (error.getClientCode() == 101004) {
                            aString = "获取手机号码失败，请检查您的SIM卡。" + aString;
                        } else if (error.getClientCode() == 101005) {
                            aString = "获取手机号码失败，请开启移动数据网络。" + aString;
                        } else if (error.getClientCode() == 101008) {
                            aString = "获取手机号码失败，请检查网络环境后重试。" + aString;
                        } else {
                            aString = "获取手机号码失败，请联系q群管理。" + aString;
                        }
                        break;
                    case 100001:
                    case 101016:
                        aString = getContext().getString(R.string.operate_cancel);
                        break;
                    case 101018:
                        // This client code is dropped silently, with no toast.
                        return;
                    case 100010:
                        aString = getContext().getString(R.string.net_error);
                        break;
                    case 10022:
                        aString = getContext().getString(R.string.sdkinit_error);
                        break;
                    case 100004:
                        aString = getContext().getResources().getString(R.string.no_login);
                        break;
                    default:
                        aString = error.getClientMessage();
                }
            } else if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain())) {
                switch (error.getDomainCode()) {
                    case 5001:
                        // Only a server message exactly equal to "DUP_LOGIN_NAME" gets the
                        // account-exists text; any other 5001 message, or none, shows the generic
                        // auth error.
                        if ("DUP_LOGIN_NAME".equals(error.getDomainMessage())) {
                            aString = getContext().getResources().getString(R.string.account_already_exists);
                        } else {
                            aString = getContext().getResources().getString(R.string.auth_err);
                        }
                        break;
                    case 5003:
                        aString = getContext().getResources().getString(R.string.no_register);
                        break;
                    case 5004:
                        aString = getContext().getResources().getString(R.string.has_link);
                        break;
                    case 5008:
                        aString = getContext().getResources().getString(R.string.bind_over_tiems);
                        break;
                    case 1003:
                    case 5006:
                        aString = getContext().getResources().getString(R.string.token_error);
                        break;
                    case 5022:
                        aString = getContext().getResources().getString(R.string.auth_frequent);
                        break;
                    case 5037:
                        aString = getContext().getResources().getString(R.string.yi_jian_login);
                        break;
                    case 5030:
                        aString = getContext().getResources().getString(R.string.oper_error);
                        break;
                    case 5029:
                        aString = getContext().getResources().getString(R.string.phone_informot);
                        break;
                    case 5019:
                    case 5210:
                        aString = getContext().getResources().getString(R.string.active_code_error);
                        break;
                    case 5211:
                        aString = getContext().getResources().getString(R.string.active_code_not_use);
                        break;
                    case 5212:
                        aString = getContext().getResources().getString(R.string.active_code_not_enabled);
                        break;
                    case 5213:
                        aString = getContext().getResources().getString(R.string.active_code_over_limit);
                        break;
                    case 5214:
                        aString = getContext().getResources().getString(R.string.active_code_expire_date);
                        break;
                    case 5007:
                    case 5202:
                        aString = getContext().getResources().getString(R.string.black_user_login);
                        break;
                    case 1021:
                        // Code 1021 is toasted only when the server message contains "email is
                        // invalid"; a null or different message returns with no toast.
                        if (error.getDomainMessage() == null || ! error.getDomainMessage().contains("email is invalid")) {
                            return;
                        } else {
                            aString = getContext().getResources().getString(R.string.email_regex);
                        }
                        break;
                    case 2017:
                        aString = getContext().getResources().getString(R.string.common_old_password_error);
                        break;
                    default:
                        // Unmapped server codes show the raw server message.
                        aString = error.getDomainMessage();
                }

            } else {
                return;
            }
            ToastUtil.center(aString, getContext());
        }
    }

    /**
     * Scans every entry and compares ids with getId() instead of using map key lookup; if several
     * keys share an id, the last one iterated wins. Returns null when nothing matches.
     */
    public CommonListener<Object,Object> getOpenViewListenerByViewId(ViewId viewId) {
        if (openViewMap == null) {
            openViewMap = new HashMap<>();
        }
        CommonListener<Object,Object> aListener = null;
        for (Map.Entry<ViewId, CommonListener<Object,Object>> entry : openViewMap.entrySet()) {
            ViewId vid = entry.getKey();
            if (viewId.getId() == vid.getId()) {
                aListener = entry.getValue();
            }
        }
        return aListener;
    }


    /**
     * Replaces any listener already stored under an equal key.
     */
    public void setClickViewListener(ViewId viewId, CommonListener<Object,Object> aListener) {
        if (openViewMap == null) {
            openViewMap = new HashMap<>();
        }
        openViewMap.put(viewId, aListener);
    }

    /**
     * 打开qq群
     * */
    public void openQQ() {
        boolean result = BranelinSDKCore.getInstance().openJoinChatGroup(getContext());
        // Toasts the boolean result of the SDK's chat-group call, with no further handling on
        // failure.
        ToastUtil.center(result ? "跳转QQ群成功" : "跳转QQ群失败",getContext());
    }

    /**
     * 打开客服WebView
     * */
    public void openCustomer() {
        // Any failure, whether the token is missing or server verification is rejected, falls back
        // to a fresh login before the customer screen opens.
        InnerListener<BranelinSDKAccessToken, BranelinSDKError> verifyListener = new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKAccessToken result) {
                BranelinSDKCustomerManager.launchCustomer(getContext());
            }
            @Override
            public void onFailed(BranelinSDKError error) {
                loginAndOpenCustomer();
            }

            @Override
            public void onFailed(InternalError error) {
                loginAndOpenCustomer();
            }
        };
        verifyToken(verifyListener);
    }
    /**
     * Logs in through the custom service with account creation enabled, so a user with no account
     * still reaches the customer screen. On failure, parseBranelinSDKError removes the spinner and
     * shows a toast.
     */
    private void loginAndOpenCustomer() {
        addLoadingView();
        final LoginWithCustomSVC loginWithCustomSVC = new LoginWithCustomSVC();
        loginWithCustomSVC.setCreateAccount(true);
        BranelinSDKLoginManager.getInstance().loginWithCustomSVC(getContext(), loginWithCustomSVC, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                LogUtil.e(TAG,"loginWithCustomSVC success");
                BranelinSDKCustomerManager.launchCustomer(getContext());
                removeLoadingView();
            }

            @Override
            public void failure(BranelinSDKError error) {
                parseBranelinSDKError(error,true);

            }
        });
    }

    /**
     * 打开用户协议
     * */
    public void openUserProtocol(int bgColor, int textColor) {
        // The spinner is added and removed in the same call, around an Activity launch. A blank
        // policy URL only writes a log entry, and nothing opens.
        addLoadingView();
        String policyURL = TermManager.getInstance().getUserPolicyURL();
        if (!StringUtil.isBlank(policyURL)) {
            MyWebViewActivity.startActivity(getContext(), policyURL, getContext().getString(R.string.user_pro), bgColor, textColor);
        } else {
            LogUtil.e("openUserProtocol url is null");
        }

        removeLoadingView();
    }
    /**
     * 打开隐私协议
     * */
    public void openPrivacyProtocol(int bgColor, int textColor) {
        // Same flow as openUserProtocol, using the privacy-policy URL and title.
        addLoadingView();
        String policyURL = TermManager.getInstance().getPrivacyPolicyURL();
        if (!StringUtil.isBlank(policyURL)) {
            MyWebViewActivity.startActivity(getContext(), policyURL, getContext().getString(R.string.pri_pro), bgColor, textColor);
        } else {
            LogUtil.e("openPrivacyProtocol url is null");
        }
        removeLoadingView();
    }

    /**
     * 打钩选择
     * */
    public boolean readProtocol(boolean hasRead, ImageView img, int imgUncheckResId, int imgCheckResId) {
        // Flips the flag and shows the image for the new state: hasRead true sets the unchecked
        // image and returns false. The caller must store the returned value, since the parameter
        // itself is not changed.
        LogUtil.e("click readProtocol");
        boolean aHasRead = hasRead;
        if (aHasRead) {
            img.setImageResource(imgUncheckResId);
            aHasRead = false;
        } else {
            img.setImageResource(imgCheckResId);
            aHasRead = true;
        }
        return aHasRead;
    }

    public void showToast(String str) {

    }

    public boolean isWoJv() {

        // True only when the cached game id equals this literal exactly; a null cgi gives false.
        return "chenzong_dwelst".equals(cgi);
    }

    public boolean chenzong_spaceagent() {

        return "chenzong_spaceagent".equals(cgi);
    }

    public boolean chenzong_vampire() {

        return "chenzong_vampire".equals(cgi);
    }

    /**
     * 需要时显示引导页，否则直接回调
     * */
    public boolean showGuidPage(CommonListener<Object,Object> listener) {
        // Returns true on both paths. When the guide is needed, the listener is held and called
        // later by guidAgree; otherwise it is called at once with null.
        this.guidListener = listener;
        if (needShowGuid()) {
            initGuidView();
            addView(useinfo_protect);
            return true;
        } else {
            if (guidListener != null) {
                guidListener.success(null);
            }
            return true;
        }
    }

    /**
     * 渲染guidview
     * */
    public void initGuidView() {
        // Both guide views are inflated again on every call, so click handlers and spans attach to
        // new instances each time. Agreeing on either view goes to guidAgree. Disagreeing on the
        // first view swaps in the confirm view, and disagreeing on the confirm view leads to
        // exiting the app.
        useinfo_protect = View.inflate(getContext(), R.layout.view_userinfo_protect, null);
        useinfo_protect_comfirm = View.inflate(getContext(), R.layout.view_userinfo_protect_comfirm, null);
        LinearLayout protect_layout = useinfo_protect.findViewById(R.id.ll_userinfo_protect);
        LinearLayout comfirm_layout = useinfo_protect_comfirm.findViewById(R.id.ll_useinfo_protect_confirm);
        TextView tv_agree = useinfo_protect.findViewById(R.id.tv_agree);
        TextView tv_disagree = useinfo_protect.findViewById(R.id.tv_disagree);
        TextView tv_guid_page = useinfo_protect.findViewById(R.id.tv_guid_page);
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidAgree(useinfo_protect);
            }
        });
        tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidDisAgreeOnce(useinfo_protect,useinfo_protect_comfirm);
            }
        });

        //设置span内容
        String str = getContext().getResources().getString(R.string.user_infi_protectd);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getContext(),"https://terms.example/userAgreement.html",
                        getContext().getString(R.string.user_pro),0,0xFF333333);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ffff2f2f"));
                ds.setUnderlineText(false);    //去掉下划线
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getContext(),"https://terms.example/privacyPolicy.html",
                        getContext().getString(R.string.pri_pro),0,0xFF333333);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ffff2f2f"));
                ds.setUnderlineText(false);    //去掉下划线
            }
        };
        // Span ranges are fixed character offsets into the string resource. If the resource text
        // changes, or is shorter than 71 characters in some locale, the links cover the wrong
        // words or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(userAgreementSpan, 58, 64,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan, 65, 71, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what passes taps to ClickableSpan; without it the coloured text
        // would not respond to taps.
        tv_guid_page.setMovementMethod(LinkMovementMethod.getInstance());
        tv_guid_page.setText(spannableString);

        TextView tv_agree2 = useinfo_protect_comfirm.findViewById(R.id.tv_agree_two);
        TextView tv_disagree2 = useinfo_protect_comfirm.findViewById(R.id.tv_disagree_two);
        tv_agree2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidAgree(useinfo_protect_comfirm);
            }
        });
        tv_disagree2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidDisAgreeAgain(useinfo_protect_comfirm);
            }
        });

        // Sizes in dp: the guide panel is 310x437 in portrait and 460x280 in landscape, and the
        // confirm panel is 310x230 and 350x230.
        viewAutoOrientation(protect_layout, 310,437,460,280);
        viewAutoOrientation(comfirm_layout, 310,230,350,230);
    }

    /**
     * 第一次不同意
     * */
    public void guidDisAgreeOnce(View guidView, View confirmView) {
        // Only swaps the visible view; nothing is persisted, so the confirm view is the final
        // chance to agree.
        removeView(guidView);
        addView(confirmView);
    }

    /**
     * 第二次不同意
     * */
    public void guidDisAgreeAgain(View aView) {
        // Logs result "0" before exiting the app through the view's own context. If the view is
        // null, the event is still logged but the app keeps running.
        BranelinSDKEvents.logCustomEvent("app_guid_page_select", new HashMap(){{put("result","0");}});
        removeView(aView);
        if (aView == null) {
            return;
        } else {
            ExitAppUtil.exitApp(aView.getContext());
        }
    }
    public void guidAgree(View guidView) {
        // The agreement is persisted before the view is removed and the callback runs, so any
        // later needShowGuid call returns false.
        PreferencesUtil.putBoolean(getContext(),AGREE_PAGE,true);
        removeView(guidView);
        BranelinSDKEvents.logCustomEvent("app_guid_page_select",new HashMap(){{put("result","1");}});
        if (guidListener != null) {
            guidListener.success(null);
        }
    }
    /**
     * The guide is shown when it has not been agreed yet and the distributor is non-null and
     * either contains "chn" in any case or the extern config show_agree_page is true. For example,
     * distributor "abc_CHN" shows it whatever the config says. Two different SDKConfigManager
     * classes are used here. The show event is logged on every call that returns true.
     */
    public boolean needShowGuid() {
        String currentDistributor = SDKConfigManager.getInstance().getFinalDistributor(getContext());
        boolean showGuidPage = com.branelin.sdk.config.SDKConfigManager.getExternBooleanConfig("show_agree_page", getContext());
        LogUtil.e("uicore distributor:" + currentDistributor);
        LogUtil.e("show_agree_page:" + showGuidPage);
        boolean shouldASk = !PreferencesUtil.getBoolean(getContext(), AGREE_PAGE) && currentDistributor != null && (currentDistributor.toLowerCase().contains("chn") || showGuidPage);
        if (shouldASk) {
            BranelinSDKEvents.logCustomEvent("app_guid_page_show",null);
        }
        return shouldASk;
    }

    /**
     * error must be non-null. A caller-supplied map is written into directly and gains errorCode
     * and message entries. The server domain uses the domain code and message; any other domain,
     * including null, uses the client ones.
     */
    public void sendErrorLog(String aCode, Map aParams, BranelinSDKError error) {
        String aMessage = "";
        Map myParams = aParams == null ? new HashMap() : aParams;
        if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain())){
            myParams.put("errorCode", error.getDomainCode());
            aMessage = error.getDomainMessage();
        } else {
            myParams.put("errorCode", error.getClientCode());
            aMessage = error.getClientMessage();
        }
        myParams.put("message", aMessage);
        BranelinSDKEvents.logCustomEvent(aCode, myParams);
    }

    /**
     * Applies the dp size for the current orientation, and leaves the size unchanged when the
     * orientation is neither landscape nor portrait. It then registers a receiver that re-applies
     * the same sizes when its broadcast arrives. The field keeps only the latest receiver, so
     * after initGuidView it refers to the confirm panel's one.
     */
    public void viewAutoOrientation(View view,float v_width, float v_height, float h_width, float h_height) {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = ViewUtil.dp2px(getContext(), h_width);
            int height = ViewUtil.dp2px(getContext(), h_height);
            ViewUtil.setViewLayoutParams(view, width, height);
        } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int width = ViewUtil.dp2px(getContext(), v_width);
            int height = ViewUtil.dp2px(getContext(), v_height);
            ViewUtil.setViewLayoutParams(view, width, height);

        }

        // 屏幕方向变化时按新方向重新设置尺寸
        mConfigurationChangeReceiver = new ConfigurationReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads orientation from the broadcast's context but converts dp using
                // getContext().
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int width = ViewUtil.dp2px(getContext(), h_width);
                    int height = ViewUtil.dp2px(getContext(), h_height);
                    ViewUtil.setViewLayoutParams(view, width, height);
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int width = ViewUtil.dp2px(getContext(), v_width);
                    int height = ViewUtil.dp2px(getContext(), v_height);
                    ViewUtil.setViewLayoutParams(view, width, height);
                }
            }
        };

        //注册广播
        getContext().registerReceiver(mConfigurationChangeReceiver, ConfigurationReceiver.createFilter());
    }

    /**
     * Null is ignored. The view has to be focusable and focused, or its key listener never
     * receives key events.
     */
    public void hideBackEvent(View v) {
        if (v == null) {
            return;
        }
        v.setFocusable(true); //这个和下面的这个命令必须要设置了，才能监听back事件。
        v.setFocusableInTouchMode(true);

        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes both the key-down and key-up events for back, so the press never
                // reaches the Activity; all other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //监听到返回按钮点击事件
                    return true;

                }
                return false;
            }
        });
    }

    /**
     * Returning true from the touch listener consumes every touch on this view, so views beneath
     * it in the content frame get none, and its own click handling is skipped.
     */
    public void makeViewBlock(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}

/*
 * Runs the login and account screens that this container shows and hides by adding and removing
 * child views. The screens are a login index with Facebook, Google and visitor sign-in, an account
 * center, a sign-in dialog for switching accounts, two switch-confirmation dialogs and a
 * three-step account deletion flow. initView inflates each screen and wires its clicks once, and
 * refreshView then fills in localized text and typefaces and marks the last used sign-in method.
 * Both must run before autoLoginTouristWithUI or showAccountCenter, the two entry points, which
 * store the listeners that later callbacks report to. Each successful manual sign-in writes its
 * method to preferences under the key that refreshView reads back.
 */
package com.ui.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.info.LinkResult;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.ui.core.AccountCenterListener;
import com.ui.core.CommonListener;
import com.ui.core.R;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.login.CommonLoginView;
import com.ui.core.utils.TextViewUtil;
import com.ui.utils.NineToastUtil;
import com.ui.utils.TypeFaceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认UI
 */
public class LoginUI extends CommonLoginView implements View.OnClickListener {
    //登录首页
    private View loginIndexView;

    /**
     * Labels and last-login badges of the login index screen; refreshView sets their text and
     * shows at most one badge group.
     */
    private TextView indexGoogleLoginText;
    private TextView indexLoginText;
    private TextView visitorLoginText;
    private FrameLayout indexGoogleLastLoginLayout;
    private FrameLayout indexFbLastLoginLayout;
    private FrameLayout visitorLastLoginLayout;
    private TextView indexFbLastLoginText;
    private TextView indexGoogleLastLoginText;
    private TextView visitorLastLoginText;
    //账号中心View
    private View accountCenterView;
    /**
     * Controls inside the account center screen, all looked up from accountCenterView in initView.
     */
    private TextView switchAccountButton;
    private TextView termsOfServiceButton;
    private TextView privacyPolicyButton;
    private TextView contactUsButton;
    private TextView deleteAccountButton;
    private TextView accountIdText;
    /**
     * Link status labels; refreshView sets their text and color from the inherited link check, and
     * a successful link in onClick switches them to the linked text and color directly.
     */
    private TextView bindFbStatus;
    private TextView bindGoogleStatus;
    private TextView accountLabel;
    private TextView bindLabel;
    /**
     * Shown by the customer unread-message callback registered in initView and hidden again only
     * when Contact us is tapped.
     */
    private ImageView customerUnreadIcon;

    //登录对话框View
    private View loginDialogView;
    /**
     * Text-only hint on the switch sign-in dialog; the dialog is closed by the click handler on
     * its root layout, not by this view.
     */
    private TextView loginCloseText;
    private TextView loginFbButton;
    private TextView loginGoogleButton;
    private TextView fbLastLoginText;
    private TextView googleLastLoginText;
    /**
     * Badges marking Facebook or Google as the last sign-in method in the switch dialog;
     * refreshView hides both before showing at most one.
     */
    private FrameLayout fbLastLoginLayout;
    private FrameLayout googleLastLoginLayout;

    //切换账号View
    private View switchAccountView;
    /**
     * Texts of the switch-account confirmation dialog shown to accounts that are not tourist-only.
     */
    private TextView switchDialogTitle;
    private TextView switchYesText;
    private TextView switchNoText;
    /**
     * Assigned from accountCenterView in initView despite being declared with the switch dialog
     * fields, and only given text, never a click handler.
     */
    private TextView accountCenterCloseText;
    private TextView switchAccountCloseText;

    //没有绑定账号的时候，切换账号View
    private View touristSwitchView;
    /**
     * Texts of the confirmation dialog shown instead of switchAccountView when isTouristOnly() is
     * true.
     */
    private TextView touristHintText;
    private TextView touristSwitchText;
    private TextView touristSwitchYes;
    private TextView touristSwitchNo;

    /**
     * Set only by autoLoginTouristWithUI; it stays null until then, so every success and failure
     * path checks it before calling.
     */
    private CommonListener<BranelinSDKAccessToken, BranelinSDKError> loginListener;
    /**
     * Set by showAccountCenter and used for switch, link and delete results; it stays null until
     * that call, so each use is null-checked.
     */
    public AccountCenterListener accountCenterListener;

    /**
     * Every view field is assigned only in initView, so that must run before refreshView or any
     * entry point dereferences them.
     */
    public LoginUI(Context context) {
        super(context);
    }

    /**
     * Click handler of the Facebook row on the login index. On success it records facebook as the
     * last login so the next refreshView shows that badge, hands the token to loginListener, logs
     * and toasts; an SDK failure is logged with its error and toasted. The internal-error callback
     * has an empty body.
     */
    private void returnLoginFacebook(View view) {
        BranelinSDKEvents.logCustomEvent("return_login_facebook", null);
        loginWithFacebook(loginIndexView, false, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKAccessToken result) {
                PreferencesUtil.putString(getContext(), "last_login", "facebook");
                if (loginListener != null) {
                    loginListener.success(result);
                }
                BranelinSDKEvents.logCustomEvent("return_login_facebook_succ", null);
                NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_succ_txt));
            }

            @Override
            public void onFailed(BranelinSDKError failedError) {

                sendErrorLog("return_login_facebook_fail", null, failedError);
                NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_failed_txt));
            }

            @Override
            public void onFailed(InternalError failedError) {

            }
        }, true);
    }

    /**
     * Google counterpart of returnLoginFacebook: the same sequence, recording google as the last
     * login and logging under Google event names.
     */
    private void returnLoginGoogle(View view) {
        BranelinSDKEvents.logCustomEvent("return_login_google", null);
        loginWithGoogle(loginIndexView, false, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKAccessToken result) {
                PreferencesUtil.putString(getContext(), "last_login", "google");
                if (loginListener != null) {
                    loginListener.success(result);
                }

                BranelinSDKEvents.logCustomEvent("return_login_google_succ", null);
                NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_succ_txt));
            }

            @Override
            public void onFailed(BranelinSDKError failedError) {

                sendErrorLog("return_login_google_fail", null, failedError);
                NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_failed_txt));
            }

            @Override
            public void onFailed(InternalError failedError) {

            }
        }, true);
    }

    /**
     * Click handler of the Facebook row in the switch sign-in dialog. Unlike the login index
     * handler it passes loginDialogView and reports success to accountCenterListener.switchSuccess
     * instead of loginListener, and it adds the inherited accountId to the success event.
     */
    private void switchFacebookLogin(View view) {
        BranelinSDKEvents.logCustomEvent("switch_facebook_login_btn", null);
        loginWithFacebook(loginDialogView, false, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKAccessToken result) {
                PreferencesUtil.putString(getContext(), "last_login", "facebook");
                NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_succ_txt));
                if (accountCenterListener != null) {
                    accountCenterListener.switchSuccess(result);
                }
                // The map is filled in an instance initializer of an anonymous subclass, so
                // accountId is read when the success callback runs, after the sign-in has
                // completed.
                BranelinSDKEvents.logCustomEvent("switch_facebook_succ", new HashMap() {
                    {
                        put("game_account_id", accountId);
                    }
                });

            }

            @Override
            public void onFailed(BranelinSDKError failedError) {
                NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_failed_txt));

                sendErrorLog("switch_facebook_fail", null, failedError);

            }

            @Override
            public void onFailed(InternalError failedError) {

            }
        }, true);
    }

    /**
     * Google counterpart of switchFacebookLogin, recording google as the last login and reporting
     * through accountCenterListener.
     */
    private void switchGoogleLogin(View view) {
        BranelinSDKEvents.logCustomEvent("switch_google_login_btn", null);
        loginWithGoogle(loginDialogView, false, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKAccessToken result) {
                PreferencesUtil.putString(getContext(), "last_login", "google");
                NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_succ_txt));

                if (accountCenterListener != null) {
                    accountCenterListener.switchSuccess(result);
                }
                BranelinSDKEvents.logCustomEvent("switch_google_succ", new HashMap() {
                    {
                        put("game_account_id", accountId);
                    }
                });
            }

            @Override
            public void onFailed(BranelinSDKError failedError) {
                NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_failed_txt));

                sendErrorLog("switch_google_fail", null, failedError);

            }

            @Override
            public void onFailed(InternalError failedError) {

            }
        }, true);
    }

    /**
     * 访客自动登录
     *
     * @param loginListener
     */

    @Override
    public void autoLoginTouristWithUI(CommonListener<BranelinSDKAccessToken, BranelinSDKError> loginListener) {
        // refreshView runs first so that, if the token check fails and the login index is added,
        // its texts and last-login badge are already set.
        refreshView();
        // Stored before verifyToken so that the callbacks and the login index handlers reached
        // later all report to this listener.
        this.loginListener = loginListener;
        // Three outcomes: a valid token goes straight to the listener; an SDK error either signs
        // in as a visitor or sends the user to the login index; an InternalError signs in as a
        // visitor only when it is TOKEN_NULL.
        verifyToken(new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKAccessToken result) {
                if (LoginUI.this.loginListener != null) {
                    LoginUI.this.loginListener.success(result);

                }
                BranelinSDKEvents.logCustomEvent("game_account_login_client", new HashMap() {
                    {
                        // Reads the account type from the inherited accessToken field rather than
                        // from the callback's result.
                        put("account_type", accessToken.getAccount_type());
                    }
                });
            }

            @Override
            public void onFailed(BranelinSDKError failedError) {
                // For tourist-only accounts a failed check falls back to a fresh visitor sign-in
                // instead of asking the user to choose a method.
                if (isTouristOnly()) {
                    // Passes no view, unlike the index visitor button, and does not write
                    // last_login, so the last-login badge keeps its earlier value.
                    loginWithVisitor(null, true, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
                        @Override
                        public void onSuccessful(BranelinSDKAccessToken result) {
                            if (LoginUI.this.loginListener != null) {
                                LoginUI.this.loginListener.success(result);
                            }
                            NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_succ_txt));

                        }

                        @Override
                        public void onFailed(BranelinSDKError failedError) {

                            // The automatic visitor paths are the only ones that call
                            // loginListener.failed; the manual handlers on the login index toast
                            // and log but never report failure to the listener.
                            if (LoginUI.this.loginListener != null) {
                                LoginUI.this.loginListener.failed(failedError);
                            }
                            NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_failed_txt));

                        }

                        @Override
                        public void onFailed(InternalError failedError) {

                        }
                    }, false);
                }
                else {
                    // Accounts that are not tourist-only are told the token is invalid and shown
                    // the login index, whose row handlers then finish sign-in through the same
                    // loginListener.
                    NineToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.token_inval));
                    addView(loginIndexView);
                    BranelinSDKEvents.logCustomEvent("return_login_view_succ", null);
                }
            }

            @Override

            public void onFailed(InternalError failedError) {
                // Any InternalError other than TOKEN_NULL falls through without a sign-in attempt,
                // a toast or a listener call.
                if (failedError == InternalError.TOKEN_NULL) {
                    loginWithVisitor(null, true, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
                        @Override
                        public void onSuccessful(BranelinSDKAccessToken result) {
                            if (LoginUI.this.loginListener != null) {
                                LoginUI.this.loginListener.success(result);
                            }
                            NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_succ_txt));
                        }

                        @Override
                        public void onFailed(BranelinSDKError failedError) {

                            if (LoginUI.this.loginListener != null) {
                                LoginUI.this.loginListener.failed(failedError);
                            }
                            NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_failed_txt));
                        }

                        @Override
                        public void onFailed(InternalError failedError) {

                        }
                    }, false);
                }

            }

        });

    }

    /**
     * Removes the given dialog and puts the account center back; the account center was removed
     * when the deletion flow started, so this restores the screen the user came from.
     */
    private void returnToAccountCenter(View view, View button) {
        removeView(view);
        addView(accountCenterView);
    }

    /**
     * Cancel path of the first deletion step; like returnToAccountCenter it swaps the step view
     * for the account center.
     */
    private void cancelDeleteStart(View view, View button) {
        removeView(view);
        addView(accountCenterView);
    }

    /**
     * Moves from the countdown step to the final confirmation, removing the step view first so
     * only one deletion step is in the container at a time.
     */
    private void openDeleteAccountDialog(View view, View button) {
        removeView(view);
        showDeleteAccountDialog();
    }

    /**
     * Hands the confirmation view to the inherited deleteAccount; on success the success dialog is
     * added on top, and this method does not remove the confirmation view itself.
     */
    private void confirmDeleteAccount(View view, View button) {
        deleteAccount(view, new InnerListener<LogUnlinkInfo, BranelinSDKError>() {
            @Override
            public void onSuccessful(LogUnlinkInfo result) {
                showDeleteSuccessDialog();
            }

            @Override
            public void onFailed(BranelinSDKError failedError) {

            }

            @Override
            public void onFailed(InternalError failedError) {

            }
        });
    }

    /**
     * Last step of deletion: removes the success dialog and notifies
     * accountCenterListener.deleteSuccess without re-adding the account center.
     */
    private void finishDeleteSuccess(View view, View button) {
        removeView(view);
        if (accountCenterListener != null) {
            accountCenterListener.deleteSuccess();
        }
    }


    @Override
    public void initView() {
        // Tapping the account center root routes to onClick, which removes the whole screen; child
        // rows have their own handlers.
        accountCenterView = View.inflate(getContext(), R.layout.view_account_center, null);

        accountCenterView.findViewById(R.id.rl_account_center_root).setOnClickListener(this::onClick);
        switchAccountButton = accountCenterView.findViewById(R.id.tv_switch_account);
        switchAccountButton.setOnClickListener(this::onClick);
        accountIdText = accountCenterView.findViewById(R.id.tv_account_id);
        accountLabel = accountCenterView.findViewById(R.id.tv_account);
        bindLabel = accountCenterView.findViewById(R.id.tv_band);
        bindFbStatus = accountCenterView.findViewById(R.id.tv_bind_fb);
        accountCenterView.findViewById(R.id.ll_bind_fb).setOnClickListener(this::onClick);
        bindGoogleStatus = accountCenterView.findViewById(R.id.tv_bind_google);
        accountCenterView.findViewById(R.id.ll_bind_google).setOnClickListener(this::onClick);
        contactUsButton = accountCenterView.findViewById(R.id.tv_contact_us);
        contactUsButton.setOnClickListener(this::onClick);
        termsOfServiceButton = accountCenterView.findViewById(R.id.terms);
        termsOfServiceButton.setOnClickListener(this::onClick);
        privacyPolicyButton = accountCenterView.findViewById(R.id.Privacy);
        privacyPolicyButton.setOnClickListener(this::onClick);
        customerUnreadIcon = accountCenterView.findViewById(R.id.iv_customer_unread);
        LogUtil.i("UI", "设置未读消息");
        // Registered with the customer manager each time initView runs. Any update map, whatever
        // its counts, makes the unread icon visible, and the null callback leaves the icon
        // unchanged.
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageNull() {
            }

            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> map) {
                LogUtil.i("UI", "收到未读消息");
                customerUnreadIcon.setVisibility(VISIBLE);
            }

            @Override
            public void deleteAccountSuccess() {
            }
        });
        deleteAccountButton = accountCenterView.findViewById(R.id.tv_delete_account);
        deleteAccountButton.setOnClickListener(this::onClick);
        accountCenterCloseText = accountCenterView.findViewById(R.id.tv_account_center_close);
        // The copy icon goes through onClick, which puts the puid and account id on the clipboard.
        accountCenterView.findViewById(R.id.iv_copy).setOnClickListener(this::onClick);
        //LoginDialog
        loginDialogView = View.inflate(getContext(), R.layout.dialog_login, null);
        // Tapping the dialog root removes the switch sign-in dialog; the account center, already
        // removed by the confirm step, is not restored.
        loginDialogView.findViewById(R.id.rl_dialog_login_root).setOnClickListener(this::onClick);
        // The same row ids appear in the login index layout, but these rows are wired to the
        // switch handlers, which report to accountCenterListener, while the index rows go to the
        // return handlers reporting to loginListener.
        loginDialogView.findViewById(R.id.rl_login_fb).setOnClickListener(this::switchFacebookLogin);
        loginDialogView.findViewById(R.id.rl_login_google).setOnClickListener(this::switchGoogleLogin);
        loginFbButton = loginDialogView.findViewById(R.id.tv_fb_login);
        loginGoogleButton = loginDialogView.findViewById(R.id.tv_google_login);
        fbLastLoginText = loginDialogView.findViewById(R.id.tv_fb_last_login);
        googleLastLoginText = loginDialogView.findViewById(R.id.tv_google_last_login);
        fbLastLoginLayout = loginDialogView.findViewById(R.id.fl_fb_last_login);
        googleLastLoginLayout = loginDialogView.findViewById(R.id.fl_google_last_login);
        loginCloseText = loginDialogView.findViewById(R.id.tv_login_close);
        //SwitchDialog
        switchAccountView = View.inflate(getContext(), R.layout.dialog_switch_account, null);

        switchDialogTitle = switchAccountView.findViewById(R.id.tv_dialog_switch);
        switchYesText = switchAccountView.findViewById(R.id.tv_switch_yes);
        switchNoText = switchAccountView.findViewById(R.id.tv_switch_no);
        // The yes, no and root clicks of this dialog are told apart in onClick by id.
        switchAccountView.findViewById(R.id.tv_switch_yes).setOnClickListener(this::onClick);
        switchAccountView.findViewById(R.id.tv_switch_no).setOnClickListener(this::onClick);
        switchAccountView.findViewById(R.id.rl_dialog_switch_root).setOnClickListener(this::onClick);
        switchAccountCloseText = switchAccountView.findViewById(R.id.tv_switch_account_close);

        //TouristSwitchDialog
        touristSwitchView = View.inflate(getContext(), R.layout.dialog_tourist_switch, null);

        touristHintText = touristSwitchView.findViewById(R.id.tv_tourist_hint);
        touristSwitchText = touristSwitchView.findViewById(R.id.tv_tourist_switch);
        touristSwitchYes = touristSwitchView.findViewById(R.id.tv_switch_yes_tourist);
        touristSwitchNo = touristSwitchView.findViewById(R.id.tv_switch_no_tourist);
        touristSwitchYes.setOnClickListener(this::onClick);
        touristSwitchNo.setOnClickListener(this::onClick);
        // The close text and the root both route to onClick; the close text id has no branch
        // there, while a tap on the root removes the dialog.
        touristSwitchView.findViewById(R.id.tv_switch_account_close_tourist).setOnClickListener(this::onClick);
        touristSwitchView.findViewById(R.id.rl_dialog_switch_root_tourist).setOnClickListener(this::onClick);
//登录首页
        loginIndexView = View.inflate(getContext(), R.layout.dialog_login_index, null);
        loginIndexView.findViewById(R.id.rl_login_fb).setOnClickListener(this::returnLoginFacebook);
        loginIndexView.findViewById(R.id.rl_login_google).setOnClickListener(this::returnLoginGoogle);
        // The visitor row has no dedicated method; onClick handles it and records visitor as the
        // last login on success.
        loginIndexView.findViewById(R.id.rl_login_visitor).setOnClickListener(this::onClick);

        indexLoginText = loginIndexView.findViewById(R.id.tv_fb_login);
        indexGoogleLoginText = loginIndexView.findViewById(R.id.tv_google_login);
        visitorLoginText = loginIndexView.findViewById(R.id.tv_visitor_login);

        indexFbLastLoginLayout = loginIndexView.findViewById(R.id.fl_fb_last_login);
        indexGoogleLastLoginLayout = loginIndexView.findViewById(R.id.fl_google_last_login);
        visitorLastLoginLayout = loginIndexView.findViewById(R.id.fl_visitor_last_login);
        indexFbLastLoginText = loginIndexView.findViewById(R.id.tv_fb_last_login);
        indexGoogleLastLoginText = loginIndexView.findViewById(R.id.tv_google_last_login);
        visitorLastLoginText = loginIndexView.findViewById(R.id.tv_visitor_last_login);
    }

    @Override
    public void clearViewContent() {

    }

    @Override
    public String uiType() {
        return null;
    }

    /**
     * 更新同意协议数据
     */
    private void updateAgreementState(boolean[] isAgreeProtocol, ImageView iv_read, EditText et_shurukuan, TextView dialog_delete_account, View view) {
        // Stores whatever readProtocol returns into the shared array so the TextWatcher in
        // showDeleteAccountDialog sees the same agreement state, then re-applies the enabling
        // rule. For example, with the exact phrase typed and the flag true the button turns red
        // and enabled; with a trailing space or different case it stays grey and disabled.
        isAgreeProtocol[0] = readProtocol(isAgreeProtocol[0], iv_read, R.drawable.icon_weixuan, R.drawable.icon_yixuan);
        if ("NineTrials".equals(et_shurukuan.getText().toString()) && isAgreeProtocol[0]) {
            dialog_delete_account.setBackground(getContext().getResources().getDrawable(R.drawable.btn_red));
            dialog_delete_account.setEnabled(true);
        } else {
            dialog_delete_account.setBackground(getContext().getResources().getDrawable(R.drawable.btn_grey));
            dialog_delete_account.setEnabled(false);
        }
    }

    /**
     * 账号注销start
     */
    void showDeleteStartDialog() {
        // A new view is inflated on every call, and the lambdas capture this local instance so
        // cancel and continue remove exactly the dialog they belong to.
        View view = View.inflate(getContext(), R.layout.dialog_delete_start, null);
        TextView head_dialog_delete = view.findViewById(R.id.tv_delete1);
        TextView tv_dialog_delete = view.findViewById(R.id.tv_dialog_delete);
        TextViewUtil.changeTextTypeFace(head_dialog_delete, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        TextViewUtil.changeTextTypeFace(tv_dialog_delete, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        TextView tv_delete_no = view.findViewById(R.id.tv_delete_no);
        tv_delete_no.setText(R.string.cancel);
        TextViewUtil.changeTextTypeFace(tv_delete_no, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        tv_delete_no.setOnClickListener(v -> {
            cancelDeleteStart(view, v);
        });

        TextView tv_delete_yes = view.findViewById(R.id.tv_delete_yes);

        // 10秒倒计时后才可点击注销
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds remaining, so 9400 ms left appears as (9)
                // after the delete label, and the label without a count returns in onFinish.
                tv_delete_yes.setText(getContext().getString(R.string.delete_account)+String.format("(%d)",millisUntilFinished/1000));
                tv_delete_yes.setClickable(false);
            }

            @Override
            public void onFinish() {
                tv_delete_yes.setText(R.string.delete_account);
                tv_delete_yes.setClickable(true);
            }
        }.start();
        TextViewUtil.changeTextTypeFace(tv_delete_yes, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        tv_delete_yes.setOnClickListener(v -> {
            openDeleteAccountDialog(view, v);
        });
        addView(view);
    }

    /**
     * 账号注销最终确认
     */
    void showDeleteAccountDialog() {
        // Final deletion step: the delete button is usable only while the typed text equals a
        // fixed phrase exactly and the agreement flag is true. The flag starts true, so typing the
        // phrase alone enables it.
        View view = View.inflate(getContext(), R.layout.dialog_delete_account, null);
        TextView tv_delete2 = view.findViewById(R.id.tv_delete2);
        TextView tv_1 = view.findViewById(R.id.tv_1);
        TextView tv_3 = view.findViewById(R.id.tv_3);
        TextViewUtil.changeTextTypeFace(tv_delete2, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        TextViewUtil.changeTextTypeFace(tv_1, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        TextViewUtil.changeTextTypeFace(tv_3, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        EditText et_shurukuan = view.findViewById(R.id.et_shurukuan);
        ImageView iv_read = view.findViewById(R.id.iv_read);
        // A one-element array lets the checkbox click change a value that the anonymous
        // TextWatcher, which can only capture effectively final locals, reads on each edit.
        boolean[] isAgreeProtocol = new boolean[]{true};
        TextView dialog_delete_account = view.findViewById(R.id.tv_delete_account);
        TextViewUtil.changeTextTypeFace(dialog_delete_account, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        // Disabled up front because the field starts empty and the watcher only runs after an
        // edit.
        dialog_delete_account.setEnabled(false);
        et_shurukuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after every edit with equals, which is exact and case-sensitive;
                // deleting one character grey-outs and disables the button again.
                if ("NineTrials".equals(et_shurukuan.getText().toString()) && isAgreeProtocol[0]) {
                    dialog_delete_account.setBackground(getContext().getResources().getDrawable(R.drawable.btn_red));
                    dialog_delete_account.setEnabled(true);
                } else {
                    dialog_delete_account.setBackground(getContext().getResources().getDrawable(R.drawable.btn_grey));
                    dialog_delete_account.setEnabled(false);
                }
            }
        });
        iv_read.setOnClickListener(v -> {
            updateAgreementState(isAgreeProtocol, iv_read, et_shurukuan, dialog_delete_account, v);
        });


        TextView tv_del_cancel = view.findViewById(R.id.tv_del_cancel);
        TextViewUtil.changeTextTypeFace(tv_del_cancel, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        tv_del_cancel.setOnClickListener(v -> {
            // Cancelling the final step returns to the account center, skipping the countdown
            // step.
            returnToAccountCenter(view, v);
        });

        dialog_delete_account.setOnClickListener(v -> {
            confirmDeleteAccount(view, v);
        });
        addView(view);
    }

    /**
     * 账号注销成功
     */
    void showDeleteSuccessDialog() {
        // Shown on top after a successful delete; its button calls finishDeleteSuccess, which
        // removes it and notifies the account center listener.
        View view = View.inflate(getContext(), R.layout.dialog_delete_succ, null);
        TextView tv = view.findViewById(R.id.textView5);
        TextViewUtil.changeTextTypeFace(tv, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        Button button = view.findViewById(R.id.button);
        button.setOnClickListener(v -> {
            finishDeleteSuccess(view, v);
        });
        addView(view);
    }

    @Override
    public void onClick(View v) {

        // Single dispatcher for every view wired with this::onClick, matching by view id.
        // Root-layout ids dismiss their screen, so tapping outside the content closes it.
        if (v.getId() == R.id.rl_account_center_root) {
            removeView(accountCenterView);

        } else if (v.getId() == R.id.tv_switch_account) {
            // Tourist-only accounts get the tourist dialog; both lead to the same sign-in dialog
            // on confirm.
            View dialog = isTouristOnly() ? touristSwitchView : switchAccountView;
            addView(dialog);
            BranelinSDKEvents.logCustomEvent("switch_account_btn", null);
        } else if (v.getId() == R.id.ll_bind_fb) {
            BranelinSDKEvents.logCustomEvent("click_link_facebook", null);
            // On success the label is switched to the same linked text and color refreshView uses,
            // without calling refreshView, and the listener is told about the link.
            linkWithFaceBook(null, new InnerListener<LinkResult, BranelinSDKError>() {
                @Override
                public void onSuccessful(LinkResult result) {
                    NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.common_bind_success_tip));
                    bindFbStatus.setText(getContext().getResources().getString(R.string.has_bind));
                    bindFbStatus.setTextColor(0xFF6C432B);
                    if (accountCenterListener != null) {
                        accountCenterListener.linkSuccess();
                    }
                }

                @Override
                public void onFailed(BranelinSDKError failedError) {
                    NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.common_bind_fail_tip));
                }

                @Override
                public void onFailed(InternalError failedError) {

                }
            }, true);
        } else if (v.getId() == R.id.ll_bind_google) {
            BranelinSDKEvents.logCustomEvent("click_link_google", null);
            linkWithGoogle(null, new InnerListener<LinkResult, BranelinSDKError>() {

                @Override
                public void onSuccessful(LinkResult result) {
                    bindGoogleStatus.setText(getContext().getResources().getString(R.string.has_bind));
                    bindGoogleStatus.setTextColor(0xFF6C432B);
                    NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.common_bind_success_tip));
                    if (accountCenterListener != null) {
                        accountCenterListener.linkSuccess();
                    }
                }

                @Override
                public void onFailed(BranelinSDKError failedError) {
                    NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.common_bind_fail_tip));
                }

                @Override
                public void onFailed(InternalError failedError) {

                }
            }, true);
        } else if (v.getId() == R.id.tv_contact_us) {
            BranelinSDKEvents.logCustomEvent("click_customer_service_btn", null);
            // Opening customer service hides the unread icon until the registered callback reports
            // another update.
            openCustomer();
            customerUnreadIcon.setVisibility(GONE);

        } else if (v.getId() == R.id.terms) {
            openUserProtocol(0, 0);

        } else if (v.getId() == R.id.Privacy) {
            openPrivacyProtocol(0, 0);

        } else if (v.getId() == R.id.tv_delete_account) {
            // The account center is removed before the countdown step; both cancel paths of the
            // deletion flow add it back.
            removeView(accountCenterView);
            showDeleteStartDialog();
        } else if (v.getId() == R.id.tv_switch_yes) {
            // Confirming a switch removes both the account center and the confirmation dialog
            // before showing the sign-in dialog, so dismissing that dialog leaves neither screen
            // in the container.
            removeView(accountCenterView);
            removeView(switchAccountView);
            addView(loginDialogView);
            BranelinSDKEvents.logCustomEvent("switch_ask_confirm_btn", null);
        } else if (v.getId() == R.id.tv_switch_no) {
            removeView(switchAccountView);
            BranelinSDKEvents.logCustomEvent("switch_ask_cancel_btn", null);
        } else if (v.getId() == R.id.rl_dialog_switch_root) {
            removeView(switchAccountView);
        } else if (v.getId() == R.id.rl_dialog_login_root) {
            removeView(loginDialogView);
        } else if (v.getId() == R.id.tv_switch_yes_tourist) {
            removeView(accountCenterView);
            removeView(touristSwitchView);
            addView(loginDialogView);
            BranelinSDKEvents.logCustomEvent("switch_ask_confirm_btn", null);
        } else if (v.getId() == R.id.tv_switch_no_tourist) {
            removeView(touristSwitchView);
            BranelinSDKEvents.logCustomEvent("switch_ask_cancel_btn", null);
        } else if (v.getId() == R.id.rl_dialog_switch_root_tourist) {
            removeView(touristSwitchView);
        } else if (v.getId() == R.id.rl_login_visitor) {
            BranelinSDKEvents.logCustomEvent("return_login_tourist", null);
            // Passes loginIndexView, unlike the automatic visitor sign-in, and this is the only
            // path that records visitor as the last login.
            loginWithVisitor(loginIndexView, true, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
                @Override
                public void onSuccessful(BranelinSDKAccessToken result) {
                    PreferencesUtil.putString(getContext(), "last_login", "visitor");
                    NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_succ_txt));

                    if (loginListener != null) {
                        loginListener.success(result);
                    }
                    BranelinSDKEvents.logCustomEvent("return_login_tourist_succ", null);
                }

                @Override
                public void onFailed(BranelinSDKError failedError) {
                    NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.login_failed_txt));

                    sendErrorLog("return_login_tourist_fail", null, failedError);
                }

                @Override
                public void onFailed(InternalError failedError) {

                }
            }, false);
        } else if (v.getId() == R.id.iv_copy) {
            NineToastUtil.showToast(getContext(),getContext().getResources().getString(R.string.copy));
            //Get Puid
            final String puid = BranelinSDKCore.getPuid(getContext());
            // Joined with a hyphen, so puid 123 and account id 456 give 123-456; the toast is
            // shown before the clip is set.
            String copyText = puid + "-" + accountId;
            LogUtil.i("UI", "nine_overseapuid-uid:" + copyText);
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", copyText));
        }
    }


    @Override
    public void refreshView() {
        // Re-applies every label with the local typeface, so changes to language resources or
        // typeface appear the next time this runs.
        accountLabel.setText(getContext().getResources().getString(R.string.account_id_text));
        TextViewUtil.changeTextTypeFace(accountLabel, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        switchAccountButton.setText(getContext().getResources().getString(R.string.switch_account));
        TextViewUtil.changeTextTypeFace(switchAccountButton, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        // Runs before accountId is displayed, so the account id text shows whatever accountId
        // holds after this call.
        updateAccessToken(null);

        accountIdText.setText(accountId);

        TextViewUtil.changeTextTypeFace(accountIdText, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        bindLabel.setText(getContext().getResources().getString(R.string.bind_account));
        TextViewUtil.changeTextTypeFace(bindLabel, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        // Linked and unlinked states use different text and color values; the linked values match
        // those set after a successful link in onClick.
        if (accountLinkByType(BranelinSDKAccountType.Facebook)) {
            bindFbStatus.setText(getContext().getResources().getString(R.string.has_bind));
            bindFbStatus.setTextColor(0xFF6C432B);
        } else {
            bindFbStatus.setText(getContext().getResources().getString(R.string.not_bind));
            bindFbStatus.setTextColor(0xFF6B6B6B);
        }
        TextViewUtil.changeTextTypeFace(bindFbStatus, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        if (accountLinkByType(BranelinSDKAccountType.Google)) {
            bindGoogleStatus.setText(getContext().getResources().getString(R.string.has_bind));
            bindGoogleStatus.setTextColor(0xFF6C432B);
        } else {
            bindGoogleStatus.setText(getContext().getResources().getString(R.string.not_bind));
            bindGoogleStatus.setTextColor(0xFF6B6B6B);
        }
        TextViewUtil.changeTextTypeFace(bindGoogleStatus, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        contactUsButton.setText(getContext().getResources().getString(R.string.contact_us));
        TextViewUtil.changeTextTypeFace(contactUsButton, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        termsOfServiceButton.setText(getContext().getResources().getString(R.string.terms_of_service));
        TextViewUtil.changeTextTypeFace(termsOfServiceButton, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        privacyPolicyButton.setText(getContext().getResources().getString(R.string.privacy_policy));
        TextViewUtil.changeTextTypeFace(privacyPolicyButton, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        deleteAccountButton.setText(getContext().getResources().getString(R.string.delete_account));
        TextViewUtil.changeTextTypeFace(deleteAccountButton, TypeFaceHelper.getLocalTypeFaceName(getContext()));

//LoginDialog

        loginFbButton.setText(getContext().getResources().getString(R.string.login_txt));
        TextViewUtil.changeTextTypeFace(loginFbButton, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        loginGoogleButton.setText(getContext().getResources().getString(R.string.login_txt));
        TextViewUtil.changeTextTypeFace(loginGoogleButton, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        fbLastLoginText.setText(getContext().getResources().getString(R.string.login_last_time));
        TextViewUtil.changeTextTypeFace(fbLastLoginText, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        googleLastLoginText.setText(getContext().getResources().getString(R.string.login_last_time));
        TextViewUtil.changeTextTypeFace(googleLastLoginText, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        accountCenterCloseText.setText(getContext().getResources().getString(R.string.dialog_lap_blank_space_tip));
        TextViewUtil.changeTextTypeFace(accountCenterCloseText, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        loginCloseText.setText(getContext().getResources().getString(R.string.dialog_lap_blank_space_tip));
        TextViewUtil.changeTextTypeFace(loginCloseText, TypeFaceHelper.getLocalTypeFaceName(getContext()));

//SwitchDialog
        switchDialogTitle.setText(getContext().getResources().getString(R.string.dialog_swithch_account));
        TextViewUtil.changeTextTypeFace(switchDialogTitle, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        switchYesText.setText(getContext().getResources().getString(R.string.yes));
        TextViewUtil.changeTextTypeFace(switchYesText, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        switchNoText.setText(getContext().getResources().getString(R.string.no));
        TextViewUtil.changeTextTypeFace(switchNoText, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        switchAccountCloseText.setText(getContext().getResources().getString(R.string.dialog_lap_blank_space_tip));
        TextViewUtil.changeTextTypeFace(switchAccountCloseText, TypeFaceHelper.getLocalTypeFaceName(getContext()));

//TouristSwitchDialog
        touristHintText.setText(getContext().getResources().getString(R.string.hint));
        TextViewUtil.changeTextTypeFace(touristHintText, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        touristSwitchText.setText(getContext().getResources().getString(R.string.tourist_switch));
        TextViewUtil.changeTextTypeFace(touristSwitchText, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        touristSwitchYes.setText(getContext().getResources().getString(R.string.yes));
        TextViewUtil.changeTextTypeFace(touristSwitchYes, TypeFaceHelper.getLocalTypeFaceName(getContext()));

//登录首页
        indexLoginText.setText(getContext().getResources().getString(R.string.login_txt));
        TextViewUtil.changeTextTypeFace(indexLoginText, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        touristSwitchNo.setText(getContext().getResources().getString(R.string.no));
        TextViewUtil.changeTextTypeFace(touristSwitchNo, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        indexGoogleLoginText.setText(getContext().getResources().getString(R.string.login_txt));
        TextViewUtil.changeTextTypeFace(indexGoogleLoginText, TypeFaceHelper.getLocalTypeFaceName(getContext()));

        visitorLoginText.setText(getContext().getResources().getString(R.string.login_txt_visitor));
        TextViewUtil.changeTextTypeFace(visitorLoginText, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        indexFbLastLoginText.setText(getContext().getResources().getString(R.string.login_last_time));
        TextViewUtil.changeTextTypeFace(indexFbLastLoginText, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        indexGoogleLastLoginText.setText(getContext().getResources().getString(R.string.login_last_time));
        TextViewUtil.changeTextTypeFace(indexGoogleLastLoginText, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        visitorLastLoginText.setText(getContext().getResources().getString(R.string.login_last_time));
        TextViewUtil.changeTextTypeFace(visitorLastLoginText, TypeFaceHelper.getLocalTypeFaceName(getContext()));
        // All badges are hidden first and then at most one method's badges are shown. For example,
        // google shows the dialog and index Google badges, visitor shows only the index badge
        // because the switch dialog has no visitor row, and any other or missing value shows none.
        fbLastLoginLayout.setVisibility(View.INVISIBLE);
        indexFbLastLoginLayout.setVisibility(View.INVISIBLE);
        googleLastLoginLayout.setVisibility(View.INVISIBLE);
        indexGoogleLastLoginLayout.setVisibility(View.INVISIBLE);
        visitorLastLoginLayout.setVisibility(View.INVISIBLE);
        if ("facebook".equals(PreferencesUtil.getString(getContext(), "last_login"))) {
            fbLastLoginLayout.setVisibility(View.VISIBLE);
            indexFbLastLoginLayout.setVisibility(View.VISIBLE);
        } else if ("google".equals(PreferencesUtil.getString(getContext(), "last_login"))) {
            googleLastLoginLayout.setVisibility(View.VISIBLE);
            indexGoogleLastLoginLayout.setVisibility(View.VISIBLE);
        } else if ("visitor".equals(PreferencesUtil.getString(getContext(), "last_login"))) {
            visitorLastLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAccountCenter(AccountCenterListener accountCenterListener) {

        // Refreshes the labels and link status, stores the listener used by switch, link and
        // delete callbacks, then adds the account center to the container.
        refreshView();
        this.accountCenterListener = accountCenterListener;
        addView(accountCenterView);

        BranelinSDKEvents.logCustomEvent("account_center_view", null);

    }
}

/*
 * Base view of the login skin. Sign-in, link and delete calls put up the loading view, call
 * BranelinSDKLoginManager and pass the result through done, which refreshes the access token or
 * parses the error before the caller's InnerListener runs. The game-facing calls (login,
 * showCommonLoginView and the account-center views) all go through autoLoginTouristWithUI or
 * showAccountCenter, which do nothing here, so their listeners are called only when a subclass
 * overrides those two. addView tracks the last screen shown and tells open-view listeners by the
 * screen's root view id.
 */
package com.ui.core.login;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.ui.core.AccountCenterListener;
import com.ui.core.BaseView;
import com.ui.core.CommonListener;
import com.ui.core.CommonLoginListener;
import com.ui.core.LoginHomeViewListener;
import com.ui.core.R;
import com.ui.core.ViewId;
import com.ui.core.archive.ArchiveHelper;
import com.ui.core.inner.InnerListener;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.ui.ToastUtil;

/**
 * The login skin's base: sign-in, link and delete through BranelinSDKLoginManager (each removes the screen
 * it was started from once it succeeds), and the manager's calls. A skin overrides autoLoginTouristWithUI
 * and showAccountCenter; the other calls run through those two and the account center's own rows.
 */
public class CommonLoginView extends BaseView implements View.OnClickListener {
    /**
     * Copies of View's visibility constants, for subclasses.
     */
    public static final int VISIBLE = View.VISIBLE;
    public static final int GONE = View.GONE;
    /** The screen added last, which removeCurrView takes away and addCurrView puts back. */
    private View currView;

    public CommonLoginView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
    }

    /** Also remembers the screen and tells the game's open-view listener for it, if any. */
    @Override
    public void addView(View aView) {
        super.addView(aView);
        // The loading view is skipped, so it never becomes currView and never fires an open-view
        // listener.
        if (aView == null || aView == loadingView) {
            return;
        }
        currView = aView;
        for (ViewId viewId : ViewId.values()) {
            // Each ViewId whose root id equals the added view's id gets its listener called with
            // that ViewId; a view with any other id calls none.
            CommonListener<Object, Object> listener = viewId.getId() == aView.getId() ? getOpenViewListenerByViewId(viewId) : null;
            if (listener != null) {
                listener.success(viewId);
            }
        }
    }

    @Override
    public void addCurrView() {
        // Puts back the screen that removeCurrView took off, which is the last screen added other
        // than the loading view.
        addView(currView);
    }

    @Override
    public void removeCurrView() {
        removeView(currView);
    }

    @Override
    public void showToast(String str) {
        ToastUtil.center(str, getContext());
    }

    public void loginWithVisitor(View view, boolean createAccount, Object extra, InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener, boolean isTips) {
        // The loading view goes up before the request, and signedIn turns the SDK's login result
        // into the current access token.
        addLoadingView();
        BranelinSDKLoginManager.getInstance().loginWithVisitor(getContext(), signedIn(view, listener, isTips));
    }

    public void loginWithFacebook(View view, boolean createAccount, Object extra, InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener, boolean isTips) {
        addLoadingView();
        BranelinSDKLoginManager.getInstance().loginWithFacebook(getContext(), signedIn(view, listener, isTips));
    }

    public void loginWithGoogle(View view, boolean createAccount, Object extra, InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener, boolean isTips) {
        addLoadingView();
        BranelinSDKLoginManager.getInstance().loginWithGoogle(getContext(), signedIn(view, listener, isTips));
    }

    public void linkWithFaceBook(View view, InnerListener<LinkResult, BranelinSDKError> listener, boolean isTips) {
        addLoadingView();
        BranelinSDKLoginManager.getInstance().linkFacebook(getContext(), done(view, listener, isTips));
    }

    public void linkWithGoogle(View view, InnerListener<LinkResult, BranelinSDKError> listener, boolean isTips) {
        addLoadingView();
        BranelinSDKLoginManager.getInstance().linkGooglePlayGame(getContext(), done(view, listener, isTips));
    }

    public void deleteAccount(View view, InnerListener<LogUnlinkInfo, BranelinSDKError> listener) {
        addLoadingView();
        // Delete always toasts its errors.
        BranelinSDKLoginManager.getInstance().deleteAccount(getContext(), done(view, listener, true));
    }

    private BranelinSDKCallback<BranelinSDKLoginResult> signedIn(View view, InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener, boolean isTips) {
        InnerListener<BranelinSDKLoginResult, BranelinSDKError> next = new InnerListener<BranelinSDKLoginResult, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKLoginResult result) {
                // The result itself is not passed on: the listener gets the accessToken field,
                // which done refreshed through updateAccessToken just before this runs.
                listener.onSuccessful(accessToken);
            }

            @Override
            public void onFailed(BranelinSDKError error) {
                listener.onFailed(error);
            }
        };
        return done(view, next, isTips);
    }

    /** Success refreshes the token and removes the view; an error is toasted when isTips is set. */
    private <T> BranelinSDKCallback<T> done(View view, InnerListener<T, BranelinSDKError> listener, boolean isTips) {
        return new BranelinSDKCallback<T>() {
            @Override
            public void success(T value) {
                // The token is refreshed before the listener runs, and signedIn relies on that
                // order.
                updateAccessToken(view);
                listener.onSuccessful(value);
            }

            @Override
            public void failure(BranelinSDKError error) {
                // The error is parsed, and toasted when isTips is set, before the listener hears
                // it.
                parseBranelinSDKError(error, isTips);
                listener.onFailed(error);
            }
        };
    }

    /**
     * Hook for skins; here the listener is never called.
     */
    public void autoLoginTouristWithUI(CommonListener<BranelinSDKAccessToken, BranelinSDKError> listener) {
    }

    public void showAccountCenter(AccountCenterListener listener) {
    }

    /** The home view is the skin's sign-in; its result is the account as BranelinSDKUILoginAccessToken. */
    public void login(CommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> listener) {
        autoLoginTouristWithUI(new CommonListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void success(BranelinSDKAccessToken result) {
                // The account token is converted with sdkInfo2AccessToke, with null as its second
                // argument.
                listener.success(BranelinSDKUILoginAccessToken.sdkInfo2AccessToke(result, null, getContext()));
            }

            @Override
            public void failed(BranelinSDKError error) {
                listener.failed(error);
            }
        });
    }

    public void login(LoginHomeViewListener listener) {
        // The cast picks the generic overload; without it this call would resolve to this same
        // method.
        login((CommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError>) listener);
    }

    public void showCommonLoginView(CommonLoginListener listener) {
        // A CommonLoginListener already has the token and error types that autoLoginTouristWithUI
        // needs, so it is passed on unchanged.
        autoLoginTouristWithUI(listener);
    }

    public void showSwitchAccountView(CommonListener<BranelinSDKAccessToken, Object> listener) {
        // Only the switch slot is filled, so a link or delete done in the account center is not
        // reported to this listener.
        showAccountCenter(centerListener(listener, null, null));
        // The switch row is clicked after the account center is put up, so the user lands on the
        // switch step.
        clickOnScreen(R.id.tv_switch_account);
    }

    public void showDeleteAccountView(CommonListener<Object, Object> listener) {
        showAccountCenter(centerListener(null, null, listener));
        clickOnScreen(R.id.tv_delete_account);
    }

    public void showLinkAccountView(CommonListener<Object, Object> listener) {
        // No row is clicked; the user picks Facebook or Google in the account center.
        showAccountCenter(centerListener(null, listener, null));
    }

    /** For games without their own dialog: the account center, where Facebook and Google are linked. */
    public void showLinkedAfterPurchaseView() {
        // With a null listener, a link is not reported to anyone.
        showLinkAccountView(null);
    }

    /** Shows the backend's page for the archive id; an id that is already an address is opened as it is. */
    public void showArchive(String archiveId, CommonListener<String, Object> listener) {
        // For example, the id "save 7" becomes "/archive/save%207" before resolve, and an id that
        // contains "://" is used unchanged; archiveId must not be null.
        String url = archiveId.contains("://") ? archiveId : HttpUtil.resolve("/archive/" + Uri.encode(archiveId));
        // ArchiveHelper reports the address as a success right after starting the page.
        new ArchiveHelper(getContext()).showArchive(url, listener);
    }

    /** Clicks a control of the screen just shown, once the main thread has added it. */
    private void clickOnScreen(int id) {
        // Run through ThreadUtil.runOnMainThread; a control missing from rootView is skipped
        // without a click.
        ThreadUtil.runOnMainThread(() -> {
            View control = rootView.findViewById(id);
            if (control != null) {
                control.performClick();
            }
        });
    }

    private AccountCenterListener centerListener(CommonListener<BranelinSDKAccessToken, Object> onSwitch,
            CommonListener<Object, Object> onLink, CommonListener<Object, Object> onDelete) {
        // Each null slot drops its event, and link and delete pass null as the result.
        return new AccountCenterListener() {
            @Override
            public void switchSuccess(BranelinSDKAccessToken token) {
                if (onSwitch != null) {
                    onSwitch.success(token);
                }
            }

            @Override
            public void linkSuccess() {
                if (onLink != null) {
                    onLink.success(null);
                }
            }

            @Override
            public void deleteSuccess() {
                if (onDelete != null) {
                    onDelete.success(null);
                }
            }
        };
    }
}

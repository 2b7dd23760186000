/*
 * Singleton that routes login UI requests to a cached CommonLoginView. Nearly every show method
 * checks its arguments and then resolves a view with ClassUtils.getCommonLoginView, passing in the
 * inherited commonLoginView. It stores the result back in that field and delegates the call to it.
 * showCurrView, dismissCurrView and setOpenViewListener only act on the cached view, so they do
 * nothing until some show method has resolved one. Argument or lookup failures are only logged; no
 * callback is invoked on those paths.
 */
package com.ui.core.login;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.AccountCenterListener;
import com.ui.core.CommonListener;
import com.ui.core.CommonLoginListener;
import com.ui.core.LoginHomeViewListener;
import com.ui.core.BranelinSDKUICommon;
import com.ui.core.ViewId;
import com.ui.core.utils.ClassUtils;

public class BranelinSDKUILoginManager extends BranelinSDKUICommon {
     private static BranelinSDKUILoginManager instance;

     private BranelinSDKUILoginManager(){

     }


    /**
     * Lazy creation with a second null check inside the class lock, so threads that race on the
     * first call still share one instance.
     */
    public static BranelinSDKUILoginManager getInstance() {
          if(instance==null){
              synchronized (BranelinSDKUILoginManager.class){
                  if(instance==null){
                      instance = new BranelinSDKUILoginManager();
                  }
              }
          }
          return instance;

    }

    /**
     * With a null context this returns after logging, and the listener is never told.
     */
    public void autoLoginTouristWithUI(Context context, CommonListener<BranelinSDKAccessToken, BranelinSDKError> listener){
        if(context==null){
            LogUtil.e("context must be require");
            return;
        }
        // The current cached view is passed in and the result overwrites the cache. A null result
        // also clears the cached view, which turns later showCurrView and dismissCurrView calls
        // into no-ops.
        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;
        if(commonLoginView  == null){
            LogUtil.e("loginType inner config error2");
        }else{
            commonLoginView.autoLoginTouristWithUI(listener);
        }
    }

    /**
     * Three specific game ids get a dedicated linked-after-purchase view; every other id goes
     * through the common view. Switching on a String throws NullPointerException if getGameId
     * returns null.
     */
    public void showLinkedAfterPurchaseView(Context context) {
        String gameId = BranelinSDKCore.getInstance().getGameId(context);
        switch (gameId) {
            case "chenzong_vampirehwt":
            case "chenzong_vampirejp":
            case "chenzong_vampiregat":
                // This branch leaves the cached commonLoginView untouched.
                BaseLinkedAfterPurchaseView baseView = ClassUtils.getBaseLinkedAfterPurchaseView(context);
                if (baseView != null) {
                    baseView.show();
                }
                break;
            default: {
                CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context, this.commonLoginView, false);
                this.commonLoginView = commonLoginView;
                if (commonLoginView == null) {
                    LogUtil.e("loginType inner config error2");
                } else {
                    commonLoginView.showLinkedAfterPurchaseView();
                }
            }
            break;
        }
    }

    /**
     * Only context is required here, and the archive is shown with null as its second argument.
     */
    public void showArchive(Context context, final String archiveId){
        if(context==null ){
            LogUtil.e("context and callback must be require");
            return;
        }
        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;
        if(commonLoginView  == null){
            LogUtil.i("loginType inner config error2");
        }else{
            commonLoginView.showArchive(archiveId, null);
        }
    }

    /**
     * Both context and callback must be non-null, or nothing is shown.
     */
    public void showSwitchAccountView(Context context, final CommonListener<BranelinSDKAccessToken, Object> callback){
        if(context==null || callback==null){
            LogUtil.e("context and callback must be require");
            return;
        }

        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;
        if(commonLoginView  == null){
            LogUtil.e("loginType inner config error2");
        }else{
            commonLoginView.showSwitchAccountView(callback);
        }
    }

    /**
     * Re-attaches the cached view's current screen, which dismissCurrView removes.
     */
    public void showCurrView(){
        if(this.commonLoginView != null){
            this.commonLoginView.addCurrView();
        }
    }

    public void dismissCurrView(){
        if(this.commonLoginView != null){
            this.commonLoginView.removeCurrView();
        }
    }

    public void showAccountCenter(final Context context, final AccountCenterListener callback){
        if(context==null || callback==null){
            LogUtil.e("context and callback must be require");
            return;
        }
        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;
        if(commonLoginView  == null){
            LogUtil.i("loginType inner config error2");
        }else{
            commonLoginView.showAccountCenter(callback);
        }
    }
    /**
     * The listener is dropped without a log if no view has been resolved yet.
     */
    public void setOpenViewListener(ViewId viewId, final CommonListener<Object, Object> viewClickEvent){
        if(this.commonLoginView != null){
            this.commonLoginView.setClickViewListener(viewId, viewClickEvent);
        }
    }

    public void showDeleteAccountView(Context context, final CommonListener<Object, Object> callback){
        if(context==null || callback==null){
            LogUtil.e("context and callback must be require");
            return;
        }
        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;
        if(commonLoginView  == null){
            LogUtil.e("loginType inner config error2");
        }else{
            commonLoginView.showDeleteAccountView(callback);
        }

    }

    /**
     * This overload and the LoginHomeViewListener one differ only in the callback type handed to
     * login.
     */
    public void showHomeView(Context context, final CommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> callback){
        if(context==null || callback==null){
            LogUtil.e("context and callback must be require");
            return;
        }
        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;
        if(commonLoginView  == null){
            LogUtil.e("loginType inner config error2");
        }else{
            commonLoginView.login(callback);
        }
    }
    public void showHomeView(Context context, final LoginHomeViewListener callback){
        if(context==null || callback==null){
            LogUtil.e("context and callback must be require");
            return;
        }
        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;
        if(commonLoginView  == null){
            LogUtil.e("loginType inner config error2");
        }else{
            commonLoginView.login(callback);
        }
    }
    public void showToast(Context context, String msg){
        if(context==null ){
            LogUtil.e("context and callback must be require");
            return;
        }
        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;
        if(commonLoginView  == null){
            LogUtil.e("loginType inner config error2");
        }else{
            commonLoginView.showToast(msg);
        }

    }
    /**
     * Delegates to the shared helper with ViewType.LOGING, so the page opens in the login context.
     */
    public void openCustomerServicePage(Context context){
        super.openCustomerServicePage(context, ViewType.LOGING);
    }

    public void showCommonLoginView(Context context, final CommonLoginListener callback){
        if(context==null || callback==null){
            LogUtil.e("context and callback must be require");
            return;
        }
        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;

        if(commonLoginView  == null){
            LogUtil.e("loginType inner config error2");
        }else{
            commonLoginView.showCommonLoginView(callback);
        }

    }
    /**
     * Answers from the shared helper using the same ViewType.LOGING context.
     */
    public boolean isAccountOnlyTourist(Context context){
        return super.isAccountOnlyTourist(context,ViewType.LOGING);
    }
    /**
     * Unlike the other methods, its argument-check log message names the method.
     */
    public void showLinkAccountView(Context context, final CommonListener<Object, Object> callback){
        if(context==null || callback==null){
            LogUtil.e("showLinkAccountView context and callback must be require");
            return;
        }
        CommonLoginView commonLoginView = ClassUtils.getCommonLoginView(context,this.commonLoginView,false);
        this.commonLoginView = commonLoginView;
        if(commonLoginView  == null){
            LogUtil.e("loginType inner config error2");
        }else{
            commonLoginView.showLinkAccountView(callback);
        }
    }
}

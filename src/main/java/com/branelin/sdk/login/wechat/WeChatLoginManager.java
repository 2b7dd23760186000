/*
 * Runs a WeChat OAuth login as a single task. login and silentLogin both start WeChatLoginTask,
 * which either finishes at once when the init start info already holds an auth code, or registers
 * an app-wide activity lifecycle watcher, sends a SendAuth request through the WeChat open SDK and
 * waits. The answer arrives through the WeChatLoginCallback methods, which remove the watcher and
 * forward to the loginListener stored on the singleton; that listener completes the task. The
 * task's finish listener then builds the WeChatAccount from the code plus values from
 * manager.startInfo, so init must run before any login.
 */
package com.branelin.sdk.login.wechat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLoginManager extends BaseAdditionLoginManager<WeChatAccount> implements WeChatLoginCallback {
    /**
     * Shared between the task and the WeChatLoginCallback methods, and replaced each time a login
     * reaches the auth-request branch.
     */
    private static Application.ActivityLifecycleCallbacks callbacks;
    private static Application curApp;
    /**
     * Eager singleton; the task code reaches the shared state through this instance rather than
     * through a task field.
     */
    private static final WeChatLoginManager manager = new WeChatLoginManager();
    private SingleLoginTypeStartInfo startInfo;
    private AdditionLoginListener<WeChatAccount> loginListener;

    public static WeChatLoginManager getInstance() {
        return manager;
    }

    public static void init(SingleLoginTypeStartInfo startInfo) {
        // The task reads this start info's auth code, and every WeChatAccount copies its
        // force-link, user-verify, auth-code and context values.
        manager.startInfo = startInfo;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Defaults to false, and getPermission refuses to send the request while it is false.
     */
    private boolean enable;

    @Override
    public void login(Activity activity,AdditionLoginListener<WeChatAccount> listener) {
        startLoginTask(activity, false, listener);
    }

    @Override
    public void logout(Activity activity,AdditionLogoutListener listener) {
    }

    @Override
    public void silentLogin(Activity activity,AdditionLoginListener<WeChatAccount> listener) {
        startLoginTask(activity, true, listener);
    }

    private void startLoginTask(Activity activity, boolean silently,
                                final AdditionLoginListener<WeChatAccount> listener) {
        // The finish listener maps the result to exactly one listener call: error goes to onFail,
        // a cancel message goes to onCancel, anything else goes to onSucceed.
        BaseTask.runTask(WeChatLoginTask.class, new WeChatLoginStartInfo(activity, silently),new BaseTask.FinishListner<WeChatLoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<WeChatLoginFinishMessage> result) {
                LogUtil.i("wechat startLoginTask finish");

                // With no listener the result is dropped, but the task has still run and may have
                // opened WeChat.
                if (listener == null) {
                    return;
                }

                if (result.isError()) {
                    listener.onFail(result.getErrorResult());
                } else {
                    if (result.getFinishResult().isCancel()) {
                        listener.onCancel();
                    } else {
                        // On the auth-code path the finish message carries a null code, so the
                        // account holds a null code next to the pre-supplied auth code.
                        listener.onSucceed(new WeChatAccount(result.getFinishResult().getCode(), startInfo.isForceLink(),startInfo.isUserVerify(),startInfo.getAuthCode(), Puid.getPuid(startInfo.getContext())));
                    }
                }
            }
        });
    }

    // Cleared when the login activity pauses, i.e. the WeChat client was opened
    static volatile boolean cancel = true;

    //login task
    public static class WeChatLoginTask extends WeChatAccountBaseTask<WeChatLoginStartInfo, WeChatLoginFinishMessage> {

        @Override
        protected void onStart(final WeChatLoginStartInfo startInfo,final BaseTask<WeChatLoginStartInfo, WeChatLoginFinishMessage>.CallbackHelper callbackHelper) {
            // Both context checks fail with client code 100002, since the lifecycle watcher needs
            // an Activity to reach the Application.
            if (startInfo.getContext() == null) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextEmpty").setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            if (!(startInfo.getContext() instanceof Activity)) {
                callbackHelper.onError(
                    BranelinSDKError.newBuilder(100002)
                        .setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                                        .setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            BranelinSDKEvents.logSDKInfo("SDK_WeChatLogin", new BranelinSDKModuleInfo("sdk", "wechatlogin")); // 监控

            // A non-blank auth code from init skips WeChat entirely and finishes as a
            // non-cancelled result with no code.
            if(!StringUtil.isBlank(manager.startInfo.getAuthCode())) {
                callbackHelper.onFinish(new WeChatLoginFinishMessage(null, false));
            } else {
                //AdditionLoginListener
                manager.loginListener = new AdditionLoginListener<WeChatAccount>() {
                    // Bridges the WeChatLoginCallback methods to this task's callbackHelper; a
                    // later login overwrites it, so only the newest task receives answers.
                    @Override
                    public void onSucceed(WeChatAccount account) {
                        LogUtil.i("wechat loginListener success");
                        callbackHelper.onFinish(new WeChatLoginFinishMessage(account.getCode(), false));
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        LogUtil.i("wechat loginListener error");
                        callbackHelper.onError(error);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.i("wechat loginListener cancel");
                        callbackHelper.onFinish(new WeChatLoginFinishMessage(null, true));
                    }
                };

                //Application.ActivityLifecycleCallbacks
                curApp = ((Activity)startInfo.getContext()).getApplication();
                callbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    // Each resume schedules a check 100 ms later on the main thread. The task
                    // finishes as cancelled and the watcher is removed only if the resumed
                    // activity has the login context's local class name and cancel is still true,
                    // which means no activity paused since the previous check. Every check then
                    // sets cancel back to true.
                    @Override
                    public void onActivityResumed(final Activity activity) {
                        LogUtil.d("WeChatLoginTask---onActivityResumed：" + activity.getLocalClassName());

                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(((Activity) startInfo.getContext()).getLocalClassName().equals(activity.getLocalClassName())) {
                                    if(cancel) {
                                        callbackHelper.onFinish(new WeChatLoginFinishMessage(null, true));
                                        curApp.unregisterActivityLifecycleCallbacks(callbacks);
                                    }
                                }

                                cancel = true;
                            }
                        }, 100);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Fires for any activity, not only the login one; launching WeChat pauses
                        // the login activity and clears the flag before its next resume check.
                        cancel = false;
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                };

                // Registered before getPermission sends the request, so the pause caused by
                // opening WeChat is already observed.
                curApp.registerActivityLifecycleCallbacks(callbacks);


                //LoginTask
                BranelinSDKError result = manager.getPermission(startInfo);
                // On error the watcher is removed before failing. On null the task stays open
                // until a WeChatLoginCallback method or a resume check completes it.
                if (result != null) {
                    curApp.unregisterActivityLifecycleCallbacks(callbacks);
                    callbackHelper.onError(result);
                }
            }
        }

        @Override
        public String getTaskName() {
            return "WeChatLoginTask";
        }
    }

    /**
     * Reassigned from the SDK config on every getPermission call.
     */
    public String wechatAppid;

    /**
     * Returns null once the request was sent, otherwise an error: 10053 for a blank app id, a
     * disabled manager or a failed registerApp; 10054 when WeChat is not installed; 10055 when
     * sendReq fails. registerApp runs first because the later calls go through the registered API.
     */
    private BranelinSDKError getPermission(final WeChatLoginStartInfo startInfo){
        wechatAppid = SDKConfigManager.getStringConfig("wechat_appid", startInfo.getContext());
        // A disabled manager gets the same 10053 app-id message as a blank app id.
        if(!StringUtil.isBlank(wechatAppid) && enable) {
            LogUtil.d("正在调起微信登录");

            final IWXAPI api = WXAPIFactory.createWXAPI(startInfo.getContext(), null, false);
            if (!api.registerApp(wechatAppid)) {
                return BranelinSDKError.newBuilder(10053).setClientMessage(
                    "WeChatLoginInitError")
                                       .setException(new Exception("register app return false"))
                                       .setErrorDomain("SDKErrorDomainSDKClient").build();
            }

            //没有安装微信客户端
            if(!api.isWXAppInstalled()){
                LogUtil.e("微信客户端没有安装");
                return BranelinSDKError.newBuilder(10054).setClientMessage("WeChatLoginClientNotInstall")
                        .setException(new Exception("WeChat not install")).setErrorDomain("SDKErrorDomainSDKClient").build();
            }

            final SendAuth.Req req = new SendAuth.Req();
            // The userinfo scope asks WeChat for an authorization code that allows profile access.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            boolean sendReq = api.sendReq(req);
            LogUtil.d("sendReq:" + sendReq);
            if (!sendReq) {
                LogUtil.e("客户端启动失败，不支持微信登录");
                return BranelinSDKError.newBuilder(10055).setClientMessage("WeChatClientLaunchError")
                        .setException(new Exception("sendReq return false")).setErrorDomain("SDKErrorDomainSDKClient").build();
            }
        }else{
            return BranelinSDKError.newBuilder(10053).setClientMessage("WeChat appId is null, check configuration")
                    .setErrorDomain("SDKErrorDomainSDKClient").build();
        }

        return null;
    }

    /**
     * Removes the watcher first so a later resume check cannot also finish the task as cancelled.
     * The code is forwarded only when both the listener and the init start info exist. The task
     * then rebuilds a second account from the same code.
     */
    @Override
    public void onWeChatLoginAuthSuccess(String code) {
        LogUtil.i("onWeChatLoginAuthSuccess code:" + code);
        curApp.unregisterActivityLifecycleCallbacks(callbacks);
        if(loginListener != null && startInfo != null) {
            loginListener.onSucceed(new WeChatAccount(code, startInfo.isForceLink(),startInfo.isUserVerify(),startInfo.getAuthCode(), Puid.getPuid(startInfo.getContext())));
        }
    }

    /**
     * Failures arrive as client code 10057, carrying the given message both as the client message
     * and as the exception text.
     */
    @Override
    public void onWeChatLoginAuthFailure(String message) {
        curApp.unregisterActivityLifecycleCallbacks(callbacks);
        if(loginListener != null) {
            loginListener.onFail(BranelinSDKError.newBuilder(10057).setClientMessage(message).setException(new Exception(message)).setErrorDomain("SDKErrorDomainSDKClient").build());
        }
    }

    @Override
    public void onWeChatLoginAuthCancel() {
        curApp.unregisterActivityLifecycleCallbacks(callbacks);
        if(loginListener != null) {
            loginListener.onCancel();
        }
    }

    /**
     * Every subclass reports this base class as its single-task tag, so all of them share one tag.
     */
    public static abstract class WeChatAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage>
            extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return WeChatAccountBaseTask.class;
        }
    }

    //start params
    static class WeChatLoginStartInfo extends BaseTaskStartInfo{
        public boolean isSilently() {
            return silently;
        }

        boolean silently = false;
        public WeChatLoginStartInfo(Context context,boolean silently) {
            super(context);
            this.silently = silently;
        }
    }

    //result
    private static class WeChatLoginFinishMessage{
        /**
         * Cancel is true only for user cancellation; the code is null both then and on the
         * auth-code path.
         */
        public boolean isCancel() {
            return cancel;
        }

        public String getCode() {
            return code;
        }

        private String code;
        private boolean cancel;

        public WeChatLoginFinishMessage(String code,boolean cancel) {
            this.code = code;
            this.cancel = cancel;
        }
    }
}

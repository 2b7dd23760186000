/*
 * Hosts the customer service web page inside a WebView and connects it to the app. The constructor
 * reads transit-page extras from the activity's intent, configures the WebView, and hands this
 * manager to a bridge object that page scripts reach under the name "customer". The overridden
 * CSerInternalCallback methods act on page requests and reply by evaluating JavaScript. When the
 * page asks for a file, the gallery picker is started, and the result must be passed to
 * onActivityResult to complete the page's pending ValueCallback. The static launch methods check
 * the enable flag and the login state, store email and custom data in static fields, and start
 * CSerWebActivity.
 */
package com.branelin.sdk.customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSerManager implements CSerInternalCallback {

    /**
     * Owns the WebView and is used to start pickers, read resources and intents, and finish the
     * page on close.
     */
    private Activity activity;

    private WebView webView;

    /**
     * Request codes for the camera and the gallery; onActivityResult compares against them to
     * decide where the picked URI comes from.
     */
    private static final int TYPE_CAMERA = 1;

    private static final int TYPE_GALLERY = 2;

    /**
     * The page's pending file-chooser callback, set in onShowFileChooser and set back to null once
     * onActivityResult answers it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * These are static so the launch methods can set them before the activity and this manager
     * exist.
     */
    static String email;
    static Map<String, String> customMap = new HashMap<>();

    /**
     * Where a camera capture is written; onActivityCallBack reads it back for TYPE_CAMERA results.
     */
    private Uri fileUri;

    /**
     * Defaults to false, so launchCustomerWithTransitPage opens nothing until
     * setEnableCustomer(true) is called.
     */
    private static boolean enableCustomer;

    /**
     * Intent extra keys written by the launcher and read back in the constructor.
     */
    private static final String SHOW_PAGE_KEY = "show_transit_page";

    private static final String PAGE_TYPE_KEY = "transit_page_type";

    /**
     * Static so sendClientMessage can reach the wrapper that BranelinSDKCustomerManager installs
     * through setCallback.
     */
    private static BranelinSDKCustomerUnreadMessageCallback callback;

    /**
     * Read once from the launching intent and later passed to CSerDataModel when the page asks for
     * SDK info.
     */
    private boolean showTransitPage;

    private String transitPageType;

    @SuppressLint("SetJavaScriptEnabled")
    CSerManager(final Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // getBooleanExtra falls back to false, and transitPageType stays null when the launcher
        // passed no type.
        this.showTransitPage = activity.getIntent().getBooleanExtra(SHOW_PAGE_KEY, false);
        this.transitPageType = activity.getIntent().getStringExtra(PAGE_TYPE_KEY);

        WebSettings webSettings = this.webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        // Page scripts see the bridge as a global object named customer, and it works only because
        // JavaScript is enabled above.
        this.webView.addJavascriptInterface(new CSerJSToAndroid(this), "customer");
        // Load errors are only logged, so the page stays open showing whatever the WebView
        // rendered.
        this.webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e("CSerManager----onReceivedError---"+error.toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e("CSerManager----onReceivedError---"+description);
            }
        });


        this.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {//访问位置
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                // Stored before branching so that the gallery result, which arrives later in
                // onActivityResult, can complete it.
                mUploadCallbackAboveL = filePathCallback;
                // Only API 23 through 28 ask for the storage permission first; below 23 and from
                // 29 on, the picker starts directly. For example, SDK 26 prompts and SDK 30 does
                // not.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    PermissionPurposeBean purposeBean[] = new PermissionPurposeBean[1];
                    purposeBean[0] = new PermissionPurposeBean(activity.getResources().
                            getString(R.string.branelin_permission_for_kefu_send_pic), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    PermissionFactory.create(activity, purposeBean).askPermission(activity, new IPermRequestCallBackExt() {
                        @Override
                        public void onCancel() {
                            // Denial answers the page with null so its file input is released.
                            filePathCallback.onReceiveValue(null);
                            LogUtil.e("CSerManager---权限未获取");
                        }

                        @Override
                        public void onFinishPermissionAsk() {
                            LogUtil.e("CSerManager---权限已获取");
                            Intent i = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(i, TYPE_GALLERY);
                        }
                    });
                }else {
                    Intent i = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(i, TYPE_GALLERY);
                }

                // Returning true tells the WebView that the app will deliver the chooser result
                // through the callback.
                return true;
            }
        });
    }


    private void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
            }
        });
        builder.setTitle(ResourceUtil.getResourceString(activity, "branelin_play_dialog_choose_file_title"));
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    fileUri = getOutputMediaFileUri();
                    LogUtil.d("CSerManager---fileUri="+String.valueOf(fileUri));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    activity.startActivityForResult(intent, TYPE_CAMERA);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, TYPE_GALLERY);
                }
            }
        });
        builder.show();
    }

    /**
     * Below API 24 a file URI is returned; from 24 on, a content URI is built through FileProvider
     * with the authority packageName + ".CustomerProvider", which must match a provider declared
     * in the manifest.
     */
    private Uri getOutputMediaFileUri() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(FileManager.getImgFile(activity));
        } else {
            return FileProvider.getUriForFile(
                    activity, activity.getPackageName() + ".CustomerProvider", FileManager.getImgFile(activity));
        }
    }

    /**
     * Answers the page by calling its global sendSDKInfo with the JSON object inlined as a
     * JavaScript object literal, so the script receives an object rather than a string.
     */
    @Override
    public void notifyGetSDKInfo() {

        LogUtil.i("CSerManager----notifyGetSDKInfo");
        JSONObject jsonObject = CSerDataModel.createSDKInfoByJSON(activity, showTransitPage, transitPageType);

        LogUtil.i("CSerManager---SDKInfo---"+jsonObject.toString());

        String jsStr = String.format("sendSDKInfo(%s)", jsonObject.toString());

        // evaluateJavascript exists from API 19; older versions fall back to a javascript: URL,
        // which returns no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    LogUtil.d("CSerManager---onReceiveValue:" + s);
                }
            });
        } else {
            webView.loadUrl("javascript:" + jsStr);
        }

    }

    @Override
    public void notifyCloseView() {
        LogUtil.i("CSerManager----notifyCloseView");
        activity.finish();
    }

    @Override
    public void notifyLogCustomEvents(String eventName, String eventParams) {
        LogUtil.i("CSerManager----notifyLogCustomEvents---eventName:"+eventName+"---eventParams:"+eventParams);
        CSerDataModel.parseAndLogSDKEvents(eventName, eventParams);
    }

    @Override
    public void sendClientMessage(String event, String messageId) {
        // Events other than the two handled below fall through without any effect.
        switch (event) {
            case "deleteAccount":
                // Both outcomes call the page's sendClientMessage('deleteAccount', ...) with the
                // JSON wrapped in single quotes, so the page receives a string such as
                // {"success":"true"}, where the value is also a string.
                BranelinSDKLoginManager.getInstance().deleteAccount(activity, new BranelinSDKCallback<LogUnlinkInfo>() {
                    @Override
                    public void success(LogUnlinkInfo result) {
                        LogUtil.e("CSerManager----deleteAccount success");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("success", "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsStr = String.format("sendClientMessage('deleteAccount','%s')", jsonObject.toString());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    LogUtil.d("CSerManager---onReceiveValue:" + s);
                                }
                            });
                        } else {
                            webView.loadUrl("javascript:" + jsStr);
                        }
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("CSerManager----deleteAccount error:"+error);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("success", "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsStr = String.format("sendClientMessage('deleteAccount','%s')", jsonObject.toString());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    LogUtil.d("CSerManager---onReceiveValue:" + s);
                                }
                            });
                        } else {
                            webView.loadUrl("javascript:" + jsStr);
                        }
                    }
                });
                break;
            case "backToSignIn":
                LogUtil.i("CSerManager----backToSignIn");
                // With no callback registered nothing happens and the page stays open; otherwise
                // the page closes first and then the app's deleteAccountSuccess runs.
                if(callback != null){
                    this.notifyCloseView();
                    callback.deleteAccountSuccess();
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TYPE_CAMERA) {
                onActivityCallBack(true, null);
            } else if (requestCode == TYPE_GALLERY) {
                // A missing intent and a missing data URI are both reported as null rather than as
                // an empty array.
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        onActivityCallBack(false, uri);
                    } else {
                        LogUtil.e("CSerManager---uri is null");
                        onActivityCallBack(false, null);
                    }
                } else {
                    onActivityCallBack(false, null);
                }
            }
        } else {
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    /**
     * Camera results use the stored fileUri, because a capture written to EXTRA_OUTPUT need not
     * return a data URI; gallery results use the picked URI.
     */
    private void onActivityCallBack(boolean isCamera, Uri pickedUri) {
        Uri uri = isCamera ? fileUri : pickedUri;
        if (mUploadCallbackAboveL != null) {
            // A null URI is passed as null rather than an array holding null, and the callback is
            // then cleared so it is answered only once.
            mUploadCallbackAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
            mUploadCallbackAboveL = null;
        } else {
            LogUtil.e("CSerManager---callback is null");
        }
    }

    /**
     * Process-wide switch checked on every launch.
     */
    public static void setEnableCustomer(boolean isEnableCustomer) {
        enableCustomer = isEnableCustomer;
    }

    public static boolean isEnableCustomer() {
        return enableCustomer;
    }

    /**
     * Looks up an email from the current account's linked accounts, then launches with no transit
     * page and no custom map.
     */
    static void launchCustomer(final Context context, final BranelinSDKCustomerManager.OpenLaunchCustomer listener) {
        String email = null;
        CommonAccount account = CommonAccountManager.getInstance(context).getCurrentAccount();
        if (account != null) {
            // The loop does not stop at a match, so when several links have type EMAIL, the last
            // one's id is used.
            for (int i = 0; i < account.linkAccountInfos.size(); i++) {
                if ("EMAIL".equals(account.linkAccountInfos.get(i).getType().getName())) {
                    email = account.linkAccountInfos.get(i).getId();
                }
            }
        }
        launchCustomerWithTransitPage(context, null, email, null, listener);
    }

    static void launchCustomerWithTransitPage(final Context context, final String type, final String email, final Map<String, String> custom, final BranelinSDKCustomerManager.OpenLaunchCustomer listener) {
        // This returns before the event log at the end, so a disabled launch records no
        // sdk_customer event.
        if (!enableCustomer) {
            LogUtil.d("Customer service system is not enabled");
            return;
        }
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        // Without a token the user must log in first, and the page opens only after a successful
        // login.
        if (token == null) {
            BranelinSDKLoginManager.getInstance().loginWithCustomSVC(context, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    CSerManager.email = email;
                    // custom may be null when reached from launchCustomer, and it replaces the
                    // initial empty HashMap.
                    CSerManager.customMap = custom;
                    Intent intent = new Intent(context, CSerWebActivity.class);
                    // The extras are added only when a type is given, so the constructor then
                    // reads false and null.
                    if (type != null) {
                        intent.putExtra(SHOW_PAGE_KEY, true);
                        intent.putExtra(PAGE_TYPE_KEY, type);
                    }
                    context.startActivity(intent);
                    if (listener != null) {
                        listener.success();
                    }
                }

                @Override
                public void failure(BranelinSDKError errorModel) {
                    // No page opens on this path, but the listener is still called through
                    // success().
                    if (listener != null) {
                        listener.success();
                    }
                }
            });
        } else {
            CSerManager.email = email;
            CSerManager.customMap = custom;
            Intent intent = new Intent(context, CSerWebActivity.class);
            if (type != null) {
                intent.putExtra(SHOW_PAGE_KEY, true);
                intent.putExtra(PAGE_TYPE_KEY, type);
            }
            context.startActivity(intent);
            if (listener != null) {
                listener.success();
            }
        }

        // Logged on both branches once the flag check passes, whatever the login outcome.
        BranelinSDKEvents.logCustomEvent("sdk_customer", null);
    }

    /**
     * BranelinSDKCustomerManager installs a wrapper here that forwards only deleteAccountSuccess
     * to the app.
     */
    static void setCallback(BranelinSDKCustomerUnreadMessageCallback callback) {
        CSerManager.callback = callback;
    }
}

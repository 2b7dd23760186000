/*
 * Shows a dialog after a purchase that offers to link the account to Facebook or Google Play
 * Games. initLayout builds the view, styles its text and wires the taps. The two link buttons
 * start SDK link flows; the confirm button and taps on the backdrop dismiss the dialog. Each flow
 * logs a click event and shows a loading view. On the SDK callback it clears the loading view,
 * shows a bind success or fail toast, and logs the outcome. gameAccountId is shared state:
 * successful links write it and their success events read it.
 */
package com.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valderia.core.utils.LogUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.LinkResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.R;
import com.ui.core.login.BaseLinkedAfterPurchaseView;
import com.ui.core.utils.TextViewUtil;
import com.ui.core.utils.ViewUtil;
import com.ui.utils.NineToastUtil;
import com.ui.utils.TypeFaceHelper;

import java.util.HashMap;

public class LinkedAfterPurchaseDialog extends BaseLinkedAfterPurchaseView {
    /**
     * Set from the current access token after a successful link. If no token is present it keeps
     * its earlier value, which may be null, and that value is what the success event records.
     */
    private String gameAccountId;
    public LinkedAfterPurchaseDialog(final Context context) {
        super(context);
    }


    /**
     * Both callbacks remove the loading view first, so the view added here is cleared on either
     * outcome.
     */
    private void linkFacebook(final Context context) {
        BranelinSDKEvents.logCustomEvent("pay_click_link_facebook",null);
        addLoadingView();
        LogUtil.d(LinkedAfterPurchaseDialog.class.getName() + "---linkFacebook");
        BranelinSDKLoginManager.getInstance().linkFacebook(context, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                removeLoadingView();
                NineToastUtil.showToast(context,context.getResources().getString(R.string.common_bind_success_tip));
                // The token is read after linking, so the event reports the account id the SDK
                // holds once the link has completed.
                BranelinSDKAccessToken branelinSDKAccessToken = BranelinSDKAccessToken.currentAccessToken();
                if (branelinSDKAccessToken != null) {
                    gameAccountId = branelinSDKAccessToken.getAccountID();
                }

                // The map is built after gameAccountId is updated, so it holds the id just read.
                BranelinSDKEvents.logCustomEvent("pay_link_facebook_succ", new HashMap<String,Object>(){{
                    put("game_account_id",gameAccountId);
                }});
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView();
                LogUtil.d(LinkedAfterPurchaseDialog.class.getName() + "---linkFacebook---fail:" + error);
                NineToastUtil.showToast(context,context.getResources().getString(R.string.common_bind_fail_tip));
                // Client-domain errors report the client code and message, and server-domain
                // errors the domain code and message. Any other domain logs no fail event, though
                // the fail toast is still shown.
                if("SDKErrorDomainSDKClient".equals(error.getErrorDomain())) {
                    BranelinSDKEvents.logCustomEvent("pay_link_facebook_fail",new HashMap<String,Object>(){{
                        put("errorCode",error.getClientCode());
                        put("errorMsg",error.getClientMessage());
                    }});
                } else if("SDKErrorDomainSDKServer".equals(error.getErrorDomain())){
                    BranelinSDKEvents.logCustomEvent("pay_link_facebook_fail",new HashMap<String,Object>(){{
                        put("errorCode",error.getDomainCode());
                        put("errorMsg",error.getDomainMessage());
                    }});
                }

            }
        });
    }

    /**
     * Same sequence as linkFacebook, but it calls the Google Play Games link and uses the google
     * event names.
     */
    private void linkGooglePlay(final Context context) {
        BranelinSDKEvents.logCustomEvent("pay_click_link_google",null);
        addLoadingView();
        LogUtil.d(LinkedAfterPurchaseDialog.class.getName() + "---linkGooglePlayGame");
        BranelinSDKLoginManager.getInstance().linkGooglePlayGame(context, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                removeLoadingView();
                NineToastUtil.showToast(context,context.getResources().getString(R.string.common_bind_success_tip));
                BranelinSDKAccessToken branelinSDKAccessToken = BranelinSDKAccessToken.currentAccessToken();
                if (branelinSDKAccessToken != null) {
                    gameAccountId = branelinSDKAccessToken.getAccountID();
                }
                BranelinSDKEvents.logCustomEvent("pay_link_google_succ", new HashMap<String,Object>(){{
                    put("game_account_id",gameAccountId);
                }});
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView();
                LogUtil.d(LinkedAfterPurchaseDialog.class.getName() + "---linkGooglePlayGame---fail:" + error);
                NineToastUtil.showToast(context,context.getResources().getString(R.string.common_bind_fail_tip));
                // Same domain split as the Facebook failure path; unmatched domains log nothing.
                if("SDKErrorDomainSDKClient".equals(error.getErrorDomain())) {
                    BranelinSDKEvents.logCustomEvent("pay_link_google_fail",new HashMap<String,Object>(){{
                        put("errorCode",error.getClientCode());
                        put("errorMsg",error.getClientMessage());
                    }});
                } else if("SDKErrorDomainSDKServer".equals(error.getErrorDomain())){
                    BranelinSDKEvents.logCustomEvent("pay_link_google_fail",new HashMap<String,Object>(){{
                        put("errorCode",error.getDomainCode());
                        put("errorMsg",error.getDomainMessage());
                    }});
                }
            }
        });
    }

    @Override
    public View initLayout(Context context) {
        // Inflated without a parent, so the root's layout params are not resolved against any
        // container here.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_linked_after_purchase,null);
        TextView mTvTopTitle = root.findViewById(R.id.tv_top_title);
        //获取文本的内容
        String myText = String.valueOf(mTvTopTitle.getText());
        //创建画笔，设置字体大小
        Paint viewPaint =new Paint();
        // The text is measured at a fixed 37dp only to get a height for the gradient; the title's
        // own text size plays no part in this.
        viewPaint.setTextSize(ViewUtil.dp2px(context,37.0F));
        //测量文本的边界矩形
        Rect rect =new Rect();
        // The bounds cover the glyphs actually drawn, so their height spans ascent to descent of
        // this text, not a full line height.
        viewPaint.getTextBounds(myText,0,myText.length(),rect);
        //获取文本的高度
        int height = rect.height();
        //设置画笔线性颜色渐变
        Shader shader = new LinearGradient(0, height, 0, 0, Color.parseColor("#FFD050"), Color.parseColor("#FAE6A5"), Shader.TileMode.CLAMP);
        // The gradient runs vertically from y = height (first color) up to y = 0 (second color),
        // and CLAMP extends the end colors past that span. Setting the shader on the TextView's
        // own paint colors the glyphs themselves.
        mTvTopTitle.getPaint().setShader(shader);
        //刷新绘制无效的画布
        mTvTopTitle.invalidate();
        // Every text view gets the locally chosen typeface; the name is looked up again for each
        // call.
        TextViewUtil.changeTextTypeFace(mTvTopTitle, TypeFaceHelper.getLocalTypeFaceName(context));
        TextViewUtil.changeTextTypeFace(root.findViewById(R.id.tv_tip), TypeFaceHelper.getLocalTypeFaceName(context));
        TextViewUtil.changeTextTypeFace(root.findViewById(R.id.tv_content), TypeFaceHelper.getLocalTypeFaceName(context));
        TextViewUtil.changeTextTypeFace(root.findViewById(R.id.tv_option_content), TypeFaceHelper.getLocalTypeFaceName(context));
        TextViewUtil.changeTextTypeFace(root.findViewById(R.id.tv_option), TypeFaceHelper.getLocalTypeFaceName(context));
        TextViewUtil.changeTextTypeFace(root.findViewById(R.id.tv_option_tip), TypeFaceHelper.getLocalTypeFaceName(context));
        TextView mBtnConfirm = root.findViewById(R.id.btn_confirm);
        TextViewUtil.changeTextTypeFace(mBtnConfirm, TypeFaceHelper.getLocalTypeFaceName(context));

        // 拦截内容区域的点击，避免触发外层的关闭
        root.findViewById(R.id.root_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming only closes the dialog; it starts no link flow.
                dismiss();
            }
        });
        TextView mBlankSpaceTip = root.findViewById(R.id.blank_space_tip);
        // Taps on the root outside root_content dismiss the dialog; taps inside are consumed by
        // the empty listener above and never reach here.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextViewUtil.changeTextTypeFace(mBlankSpaceTip, TypeFaceHelper.getLocalTypeFaceName(context));

        // The link buttons leave the dialog open. The context passed to initLayout is captured
        // here and reused for the SDK call and its toasts.
        root.findViewById(R.id.btn_link_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击了绑定 Facebook
                linkFacebook(context);
            }
        });

        root.findViewById(R.id.btn_link_gp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击了绑定google play
                linkGooglePlay(context);
            }
        });
        return root;
    }

}

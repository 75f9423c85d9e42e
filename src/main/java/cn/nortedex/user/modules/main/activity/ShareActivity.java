/*
 * Base screen for sharing a show to WeChat chats, WeChat Moments or Weibo through a popup.
 * onCreate registers both SDK clients and notes whether the Weibo app can take the share. initView
 * then builds the popup, whose three share actions call wechatShare or weiboShare and close it.
 * The texts, link and thumbnail come from shareContent, which must be set before a share runs, and
 * the thumbnail is the bitmap kept by getUnder32kBitmap. Weibo's answer comes back through
 * onNewIntent to onResponse, which shows a toast.
 */
package cn.nortedex.user.modules.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.main.model.ShareContent;
import cn.nortedex.user.ui.popup.SharePopupWindow;
import cn.nortedex.user.weibo.AccessTokenKeeper;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享父界面
 */
public abstract class ShareActivity extends UserBaseActivity implements IWeiboHandler.Response {

    protected IWXAPI wxApi;
    protected SharePopupWindow sharePopupWindow;
    protected IWeiboShareAPI mWeiBoShareAPI;
    /**
     * True when the Weibo app is installed and supports the API; weiboShare then sends the share
     * straight to it instead of through web authorization.
     */
    protected boolean isWeiBoSupport;
    /**
     * Holds the title, show id and bitmap of the share; every share method reads it, so it has to
     * be filled before the popup is used.
     */
    protected ShareContent shareContent;
    /**
     * The thumbnail that getUnder32kBitmap keeps for all later shares.
     */
    protected Bitmap shareBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads wxApi, so it has to run after this call has set it.
        initShareApi();
    }

    /**
     * 子类实现，在确认分享数据不为空后调用
     */
    protected abstract void initShare();


    @Override
    protected void initView() {
        // The popup is told whether WeChat is installed and supports the API.
        sharePopupWindow = new SharePopupWindow(this, wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
            @Override
            public void share2Freind() {
                // Flag 0 shares to a chat and flag 1 shares to Moments.
                wechatShare(0);
                dismiss();
            }

            @Override
            public void share2Circle() {
                wechatShare(1);
                dismiss();
            }

            @Override
            public void share2Weibo() {
                weiboShare();
                dismiss();
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        };
    }

    private void initShareApi() {
        //初始化微信分享
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        //初始化新浪微博分享
        mWeiBoShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiBoShareAPI.registerApp();
        isWeiBoSupport = mWeiBoShareAPI.isWeiboAppInstalled() && mWeiBoShareAPI.isWeiboAppSupportAPI();
    }

    @Override
    protected void setListener() {

    }

    /**
     * For example, flag 0 sends the bare prefix title to a chat, while flag 1 sends the prefix
     * plus the show title to Moments; any flag other than 0 goes to Moments. The link is built
     * from shareContent.showSid, and the transaction is the current time in milliseconds.
     */
    protected void wechatShare(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        webpage.webpageUrl = "http://www.showtix.example/app/show/" + shareContent.showSid + ".html";
        msg.title = flag == 0 ? "乐演推荐" : "乐演推荐 - " + shareContent.title;
        msg.description = shareContent.title;
        Bitmap thumb = getUnder32kBitmap(shareContent.bitmap);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * 微博分享
     */
    protected void weiboShare() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();//分享出去的文本
        weiboMessage.imageObject = getImageObj(); //分享出去的图片
        weiboMessage.mediaObject = getWebpageObj();//分享的文字加跳转链接

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // With the Weibo app the request goes to it directly; otherwise the SDK also gets the auth
        // info and the stored token, which is empty when none has been kept.
        if (isWeiBoSupport) {
            // 需要安装微博客户端
            mWeiBoShareAPI.sendRequest(this, request);
        } else {
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiBoShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException exception) {
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // The token from a new authorization is stored so that later shares reuse it.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "乐演推荐 - " + shareContent.title;
        return textObject;
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = getUnder32kBitmap(shareContent.bitmap);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // The page object is identified by the current user's id; its title stays empty and the
        // show title goes in the description.
        mediaObject.identify = new UserInfo(this).getUserId();
        mediaObject.title = "";
        mediaObject.description = shareContent.title;
        Bitmap bitmap = getUnder32kBitmap(shareContent.bitmap);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = "http://www.showtix.example/app/show/" + shareContent.showSid + ".html";
        return mediaObject;
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only the OK, cancel and failure codes show a toast; any other code shows nothing.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this,"分享失败,Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();

                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its share answer as a new intent, and handing it to the API ends in
        // onResponse.
        mWeiBoShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * Keeps the first bitmap passed in and returns that one on every later call, whatever bitmap
     * is given then.
     */
    protected Bitmap getUnder32kBitmap(Bitmap bitmap) {
        if (shareBitmap == null) {
            shareBitmap = bitmap;
        }
        return shareBitmap;
    }
}

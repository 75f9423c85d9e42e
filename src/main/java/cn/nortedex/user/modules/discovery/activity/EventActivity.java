/*
 * Base screen for event pages that share a link to WeChat friends, WeChat Moments or Weibo.
 * Subclasses fill the banner and the shared link, title and message, then call toShare. The
 * panel's buttons call wechatShare or weiboShare, which read those fields at the moment of the
 * tap, so changes made between shares are used. Both share APIs are created on the first toShare
 * call and are null before it.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.os.Bundle;
import android.view.Gravity;

import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.main.model.Banner;
import cn.nortedex.user.ui.popup.SharePopupWindow;
import cn.nortedex.user.weibo.AccessTokenKeeper;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 活动（抽奖、拍卖）父界面：持有活动 banner 和服务器给的分享链接、标题、文案，
 * toShare() 弹出分享面板，把分享链接发到微信好友、朋友圈或微博
 */
public abstract class EventActivity extends UserBaseActivity {

    /**
     * Set by subclasses; the share methods read the link, title and message each time a share
     * button is tapped, not when the panel is built.
     */
    protected Banner banner;
    protected String sharedLink;
    protected String sharedTitle;
    protected String sharedMessage;

    private IWXAPI wxApi;
    private IWeiboShareAPI weiboShareAPI;
    private SharePopupWindow sharePopupWindow;

    /**
     * The share APIs and the panel are made on the first share.
     */
    protected void toShare() {
        // All three objects are assigned together in this block, so one null check covers them.
        // The share methods run only from panel buttons, which exist only after this block.
        if (sharePopupWindow == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            weiboShareAPI.registerApp();
            // Tells the panel whether WeChat can be used: the app must be installed and support
            // the API. The check runs only once, when the panel is built, so a WeChat install made
            // later while this screen lives is not seen.
            sharePopupWindow = new SharePopupWindow(this, wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                @Override
                public void share2Freind() {
                    // Each button shares and then closes the panel; cancel only closes it.
                    wechatShare(SendMessageToWX.Req.WXSceneSession);
                    dismiss();
                }

                @Override
                public void share2Circle() {
                    wechatShare(SendMessageToWX.Req.WXSceneTimeline);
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
        // The same panel is shown again at the bottom of the window on every call.
        sharePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void wechatShare(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = sharedLink;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = sharedTitle;
        msg.description = sharedMessage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends to a chat with a friend, and WXSceneTimeline posts to Moments.
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * Without the Weibo client the share goes through the web, signed in with the kept token.
     */
    private void weiboShare() {
        TextObject textObject = new TextObject();
        // Weibo gets plain text only, with the three parts joined by single spaces. For example,
        // title "Gala", message "Win seats" and link L give "Gala Win seats L"; by Java string
        // joining, a null field appears as "null".
        textObject.text = sharedTitle + " " + sharedMessage + " " + sharedLink;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // With a client that supports the API, the request goes straight to the Weibo app.
        if (weiboShareAPI.isWeiboAppInstalled() && weiboShareAPI.isWeiboAppSupportAPI()) {
            weiboShareAPI.sendRequest(this, request);
        } else {
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            // A missing kept token is passed as an empty string.
            weiboShareAPI.sendRequest(this, request, authInfo, accessToken == null ? "" : accessToken.getToken(), new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException exception) {
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // After a web authorization completes, the token parsed from the result bundle
                    // is kept for later web shares. Errors and cancels are dropped with no
                    // message.
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), Oauth2AccessToken.parseAccessToken(bundle));
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}

/*
 * Registers the device for push messages by posting the device type, the user id as alias and the
 * registration id to the bind endpoint.
 */
package cn.nortedex.user.util;

import android.content.Context;

import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.model.UserInfo;

/**
 * ClassName: BindPushUtils
 */
public class BindPushUtils {
    /**
     * @param context
     * @param shouldBind 为true时才绑定推送
     */

    public static void bindPush(Context context, boolean shouldBind){
        // All three must hold for anything to be sent: the caller asks for binding, REGISTER_ID is
        // not the empty string, and isBind is set on the application.
        if(shouldBind && !"".equals(UserApplication.getInstance().REGISTER_ID) && UserApplication.getInstance().isBind){
            new HttpRequest(context, "http://api.example/user-api/pushClient/bind") {

                @Override
                protected void onSuccess(String res) {
                    // The reply is only passed to LogUtil, which writes nothing.
                    LogUtil.log("result", "bind push res  "+ res);
                }
            }.addParameter("deviceType", "ANDROID")//设备类型
                    .addParameter("alias", new UserInfo(context).getUserId())//别名，使用用户id
                    .addParameter("registrationId", UserApplication.getInstance().REGISTER_ID)//设备的registrationId
                    .post();
        }
    }
}

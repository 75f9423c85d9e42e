/*
 * Login reply that adds a data block of user fields (avatar, cellphone, nickname, sid, flag) to
 * the shared base response fields.
 */
package cn.nortedex.user.modules.login.response;

import cn.nortedex.common.http.BaseResponse;

public class LoginResponse extends BaseResponse {

    public DataEntity data;

    public static class DataEntity {
        public String flag;
        public String userAvatar;
        public String userCellphone;
        public String userNickname;
        public String userSid;
    }
}

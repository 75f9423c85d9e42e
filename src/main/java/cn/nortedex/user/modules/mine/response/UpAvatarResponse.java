/*
 * Response to an avatar upload; its data entity returns the avatar value along with a storage key,
 * a bucket name and a sid.
 */
package cn.nortedex.user.modules.mine.response;

import cn.nortedex.common.http.BaseResponse;

public class UpAvatarResponse extends BaseResponse{

    public DataEntity data;

    public static class DataEntity {
        public String avatarKey;
        public String avatarBucketName;
        public String sid;
        public String avatar;
    }
}

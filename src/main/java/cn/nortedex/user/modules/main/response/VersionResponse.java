/*
 * Response body carrying the newest version's name and download address for CheckVersionUtils.
 */
package cn.nortedex.user.modules.main.response;

import cn.nortedex.common.http.BaseResponse;

public class VersionResponse extends BaseResponse {

    public Version data;

    public static class Version {
        public String versionName;
        public String downloadUrl;
    }
}

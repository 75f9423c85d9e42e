/*
 * Response body whose data field is the list of Banner models.
 */
package cn.nortedex.user.modules.main.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.main.model.Banner;

import java.util.List;

public class BannerResponse extends BaseResponse {

    public List<Banner> data;
}

/*
 * Server reply for an auction activity page: the activity banner, its status text, the list of
 * bids, and a link, message and title for sharing.
 */
package cn.nortedex.user.modules.discovery.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.discovery.model.Biddings;
import cn.nortedex.user.modules.main.model.Banner;

import java.util.List;

public class AuctionInfoResponse extends BaseResponse {

    public DataEntity data;

    public class DataEntity {
        public Banner activity;
        public String activityStatus;
        public List<Biddings> biddings;
        public String sharedLink, sharedMessage, sharedTitle;
    }
}

/*
 * Server reply for a lottery activity page: the activity banner, a link, message and title for
 * sharing, and a Player entry.
 */
package cn.nortedex.user.modules.discovery.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.discovery.model.Player;
import cn.nortedex.user.modules.main.model.Banner;

public class LotteryInfoResponse extends BaseResponse {

    public DataEntity data;

    public class DataEntity {
        public Banner activity;
        public String sharedLink, sharedMessage, sharedTitle;
        public Player player;
    }
}

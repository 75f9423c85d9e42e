package cn.nortedex.user.modules.discovery.response;

import cn.nortedex.common.http.BaseResponse;

/**
 * Server reply after a successful auction, with the order's ids and prices. Its prices arrive as
 * strings, not as longs as in Auction.
 */
public class AuctionSuccess extends BaseResponse {

    public DataEntity data;

    public static class DataEntity {
        public String name;
        public String activitySid;
        public String totalPrice;
        public String orderCode;
        public String orderSid;
        public String payPrice;
        public String userSid;
    }
}

package cn.nortedex.user.modules.discovery.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.discovery.model.Auction;

/**
 * Server reply whose data holds one Auction.
 */
public class AuctionResponse extends BaseResponse {

    public Auction data;

}

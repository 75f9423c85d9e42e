package cn.nortedex.user.modules.discovery.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.discovery.model.Lottery;

/**
 * Server reply whose data holds one Lottery result.
 */
public class LotteryResponse extends BaseResponse {

    public Lottery data;
}

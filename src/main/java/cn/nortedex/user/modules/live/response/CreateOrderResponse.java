/*
 * Response body for creating an order, whose data holds only the sid of the new order.
 */
package cn.nortedex.user.modules.live.response;

import cn.nortedex.common.http.BaseResponse;

public class CreateOrderResponse extends BaseResponse {

    public DataEntity data;

    public static class DataEntity {
        public String orderSid;
    }
}

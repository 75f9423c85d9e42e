package cn.nortedex.user.modules.main.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.main.model.Address;
import cn.nortedex.user.modules.main.model.Order;

/**
 * An order with the user's delivery and face-to-face addresses, which come beside it.
 */
public class OrderDetailResponse extends BaseResponse {

    public DataEntity data;

    /**
     * Shape of the data object: the addresses arrive next to the order, not inside it.
     */
    public static class DataEntity {
        public Order order;
        public Address expressAddress;
        public Address facetofaceAddress;
    }

    /**
     * Puts the addresses sent beside the order into it; does nothing without an order.
     */
    public void insertData2Order() {
        // An address missing from the reply leaves the order's own value as it is rather than
        // clearing it.
        if (data != null && data.order != null) {
            if (data.expressAddress != null) {
                data.order.expressAddress = data.expressAddress;
            }
            if (data.facetofaceAddress != null) {
                data.order.facetofaceAddress = data.facetofaceAddress;
            }
        }
    }
}

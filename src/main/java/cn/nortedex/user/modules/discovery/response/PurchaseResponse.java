/*
 * Server reply for buying posted tickets: quantity, standard and posting prices, delivery fee, a
 * return flag, and separate addresses for express delivery and face-to-face trades.
 */
package cn.nortedex.user.modules.discovery.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.main.model.Address;

public class PurchaseResponse extends BaseResponse {

    public ExtraDataEntity extraData;
    public DataEntity data;

    public static class ExtraDataEntity {
    }

    public static class DataEntity {
        public int ticketQuantity;
        public String postTicketSid;
        public long standardPrice, postingPrice, deliveryFee;
        public boolean returnFlag;
        public Address expressAddress, facetofaceAddress;
    }
}

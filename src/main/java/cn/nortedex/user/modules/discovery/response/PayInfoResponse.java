/*
 * Payment details for an order, which can be converted to and from Order. setInfoWithOrder fills a
 * PayInfo from an Order. getOrder builds a new Order from the prices, quantity, delivery fee, ids
 * and show name. A round trip therefore drops the trade type, order time, receiver details and
 * title.
 */
package cn.nortedex.user.modules.discovery.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.main.model.Order;

import java.io.Serializable;

public class PayInfoResponse extends BaseResponse implements Serializable {

    public PayInfo data;

    /**
     * As a non-static inner class, each PayInfo keeps a reference to its enclosing
     * PayInfoResponse. Serializing a PayInfo serializes that response too, which needs the outer
     * class to be Serializable as well.
     */
    public class PayInfo implements Serializable {
        public String title, orderCode, orderDatetime, orderSid, showName, tradeType, receiverName, receiverCellphone, receiverAddress;
        public boolean returnFlag;
        public long payRemainingTime, postingPrice, deliveryFee, totalPrice, standardPrice;
        public int quantity;

        public boolean isFaceType(){
            // The constant is on the left, so a null tradeType gives false instead of throwing.
            return "FACETOFACE".equals(this.tradeType);
        }

        /**
         * The order must not be null. Some names change between the two classes: ticketPrice maps
         * to standardPrice, bidding to postingPrice, receiver to receiverName and receiverTitle to
         * title.
         */
        public void setInfoWithOrder(Order order) {
            this.orderCode = order.code;
            this.orderSid = order.sid;
            this.orderDatetime = order.requestDatetime;
            this.showName = order.showName;
            this.standardPrice = order.ticketPrice;
            this.postingPrice = order.bidding;
            this.quantity = order.ticketQuantity;
            this.totalPrice = order.totalPrice;
            this.tradeType = order.tradeType;
            this.deliveryFee = order.deliveryFee;
            this.receiverName = order.receiver;
            this.receiverAddress = order.receiverAddress;
            this.receiverCellphone = order.receiverCellphone;
            this.title = order.receiverTitle;
        }

        public Order getOrder(){
            Order order = new Order();
            order.ticketPrice = this.standardPrice;
            order.bidding = this.postingPrice;
            order.ticketQuantity = this.quantity;
            order.totalPrice = this.totalPrice;
            order.deliveryFee = this.deliveryFee;
            order.sid = this.orderSid;
            order.code = this.orderCode;
            order.showName = this.showName;
            return order;
        }
    }
}

/*
 * Result of a lottery entry. getOrder turns it into a single-ticket Order.
 */
package cn.nortedex.user.modules.discovery.model;

import cn.nortedex.user.modules.main.model.Order;

import java.io.Serializable;

public class Lottery implements Serializable {
    public String name, activitySid, orderCode, orderSid, userSid;
    public long ticketPrice, money;

    public Order getOrder() {
        Order order = new Order();
        order.showName = name;
        order.sid = orderSid;
        order.code = orderCode;
        order.totalPrice = money;
        order.ticketPrice = ticketPrice;
        // money fills both the total and the bid price, and the quantity is fixed at 1, so the
        // total always equals the bidding for the one ticket. orderType is set to the literal "3".
        order.bidding = money;
        order.ticketQuantity = 1;
        order.orderType = "3";
        return order;
    }
}

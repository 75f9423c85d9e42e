/*
 * Holds one auction's prices and identifiers and converts them into an Order. toString lists the
 * fields for logging.
 */
package cn.nortedex.user.modules.discovery.model;

import cn.nortedex.user.modules.main.model.Order;

import java.io.Serializable;

public class Auction implements Serializable {
    public long ticketPrice, bidding, currentMaxPrice, lastPrice, maxPrice, money;
    public String name, lastBid, totalPrice, sid, code;

    /**
     * Copies only name, sid, code and money, with money becoming the order total. The Order's
     * ticket price and bidding stay at whatever new Order() gives them.
     */
    public Order getOrder() {
        Order order = new Order();
        order.showName = name;
        order.sid = sid;
        order.code = code;
        order.totalPrice = money;
        return order;
    }

    @Override
    public String toString() {
        return "Auction{" +
                "ticketPrice=" + ticketPrice +
                ", name='" + name + '\'' +
                ", bidding=" + bidding +
                ", currentMaxPrice=" + currentMaxPrice +
                ", lastPrice=" + lastPrice +
                ", maxPrice=" + maxPrice +
                ", money=" + money +
                ", sid='" + sid + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}

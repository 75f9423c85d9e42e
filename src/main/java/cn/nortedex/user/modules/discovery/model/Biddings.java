/*
 * Record of one bid on an activity: the order, the bidder's phone number, the paid price and the
 * total.
 */
package cn.nortedex.user.modules.discovery.model;

import java.io.Serializable;

public class Biddings implements Serializable {
    public String activitySid, createdDatetime, orderCode, orderSid, userCellphone, sid, userSid;
    public long payPrice;
    public int totalPrice;
}

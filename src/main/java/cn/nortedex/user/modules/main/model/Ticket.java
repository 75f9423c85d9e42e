/*
 * Serializable ticket price record whose amounts are whole hundredths stored as longs.
 */
package cn.nortedex.user.modules.main.model;

import java.io.Serializable;

/**
 * 票
 */
public class Ticket implements Serializable {

    public String sid;
    public String showSid;
    public String showName;
    public String showScheduleSid;
    public long price;
    public String priceText;
    /**
     * -1 * 100 is -1 in hundredths, the marker for no quote.
     */
    public long postingPrice = -1 * 100; // 寄票票价，-1表示没有报价
    public long boardPrice = -1 * 100; // 面交票价，-1表示没有报价
    public float alertThreshold;

    public long getSuggestPrice() {
        return boardPrice;
    }

    /**
     * Reasonable when twice the offer exceeds the price: for price 10000, 5001 passes and 5000
     * fails.
     */
    public boolean isOfferPriceReasonable(long offerPrice) {
        return offerPrice * 2 > price;
    }
}

/*
 * Serializable holder for one broker's offer: name, sid, quoted price as a long and seat number.
 */
package cn.nortedex.user.modules.live.model;

import java.io.Serializable;

public class Broker implements Serializable{
    public String brokerName;
    public String brokerSid;
    public long quotePrice;
    public String seatNo;
}

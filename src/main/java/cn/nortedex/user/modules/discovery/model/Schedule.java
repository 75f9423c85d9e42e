/*
 * One show schedule with its start time and the tickets offered for it.
 */
package cn.nortedex.user.modules.discovery.model;

import cn.nortedex.user.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Schedule implements Serializable{
    public String showScheduleSid, startDatetime;
    public List<Ticket> ticketList;

    public class Ticket implements Serializable{
        public long originalPrice, postingPrice;
        public String ticketSid, showName, priceText = "";

        /**
         * True only when priceText is not null by StringUtil.isNull and differs from the formatted
         * original price. If getPriceString(originalPrice) equals priceText, the text is a
         * duplicate and is hidden.
         */
        public boolean showPriceText() {
            return !(StringUtil.isNull(priceText) || StringUtil.getPriceString(originalPrice).equals(priceText));
        }
    }
}

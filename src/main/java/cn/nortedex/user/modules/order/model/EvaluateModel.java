/*
 * Holds a parsed evaluation reply: status fields plus the broker and order data shown when rating
 * an order.
 */
package cn.nortedex.user.modules.order.model;

import cn.nortedex.user.util.StringUtil;

public class EvaluateModel {
    public String code;
    public boolean success;
    public String message;
    public DataEntity data;
    public static class DataEntity {
        public String brokerAvatar;
        public int brokerDealNum;
        public String brokerName;
        public String brokerSid;
        public Float brokerStars;
        public String orderSid;
        public String getBrokerName(){

            // A null name, as judged by StringUtil.isNull, gives a fixed fallback; otherwise the
            // first character is kept and a fixed honorific is appended, so "Wang" becomes "W"
            // plus that suffix.
            return StringUtil.isNull(brokerName)?"刘师傅":brokerName.substring(0,1)+"师傅";
        }
    }
}

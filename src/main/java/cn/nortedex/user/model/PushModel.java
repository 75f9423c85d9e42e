/*
 * Extra is a non-static inner class, so creating one needs an enclosing PushModel instance.
 */
package cn.nortedex.user.model;

/**
 * 推送相关data对象
 */

public class PushModel {

    public Extra extras;

    public class Extra {
        public String msgId;
        public String isPop;
        public String showSid;
        public String cover;
        public String showName;
    }
}

/*
 * Serializable address record; the type string marks it as a delivery or face-to-face address, and
 * title holds one of two fixed honorifics that setIsMan writes and isMan reads.
 */
package cn.nortedex.user.modules.main.model;

import java.io.Serializable;

/**
 * 地址
 */
public class Address implements Serializable {

    public String sid;
    public String userSid;
    public String address; // 详细地址
    public String receiverCellphone;
    public String receiver; // 收件人
    public String type; // 值为"EXPRESS"时为快递地址，值为"FACETOFACE"为面交地址
    public String title; // 称呼
    public int sortNumber;
    /**
     * These three default to empty strings so getTotalAddress joins them with spaces without
     * printing null; address itself has no default.
     */
    public String province = "";
    public String city = "";
    public String area = "";

    public boolean isFaceType() {
        return "FACETOFACE".equals(type);
    }

    public boolean isMan() {
        return "先生".equals(title);
    }

    public void setIsMan(boolean isChecked) {
        title = isChecked ? "先生" : "女士";
    }

    public String getTotalAddress() {
        return province + " " + city + " " + area + " " + address;
    }
}

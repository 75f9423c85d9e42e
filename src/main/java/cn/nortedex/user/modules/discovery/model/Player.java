/*
 * One participant in a lottery activity, with their order, phone number and a win flag.
 */
package cn.nortedex.user.modules.discovery.model;

import java.io.Serializable;

public class Player implements Serializable {
    public String activitySid, createdDatetime, orderCode, orderSid, userCellphone, sid, userSid;
    public boolean isWin;
}

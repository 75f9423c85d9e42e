/*
 * Serializable record of one performance session: its ids, show name, three time strings and an
 * integer duration.
 */
package cn.nortedex.user.modules.main.model;

import java.io.Serializable;

/**
 * 演出场次
 */
public class ShowSchedule implements Serializable {

    public String sid;
    public String showSid;
    public String showName;
    public String startDatetime;
    public String endDatetime;
    public String entreDatetime;
    public int durationTime;
}

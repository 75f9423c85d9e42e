package cn.nortedex.user.modules.main.model;

import cn.nortedex.user.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 演出; paths (cover, posters, seat map) are relative to the API base, prices are in cents.
 */
public class Show implements Serializable {

    public String sid;
    public String name;
    public String cover;
    /**
     * Defaults to "" rather than null.
     */
    public String cityName = "";
    public String venueName;
    public String venueAddress;
    public Venue venue;
    public String showScheduleDesp; // 场次时间，逗号分隔
    public String showScheduleRange;
    public String seatLocation; // 座位图
    public String remark; // html
    public long minPrice; // 最低票面价，小于0表示暂无价格
    /**
     * Defaults to -1, so a show parsed without this field has no posted tickets. minPrice defaults
     * to 0, which counts as a price.
     */
    public long minPostingPrice = -1; // 最低寄票价，-1表示没有现票
    public int ticketQuantity;
    public List<Poster> showPictures = new ArrayList<Poster>();
    public List<ShowSchedule> showSchedules;
    public List<Ticket> tickets;

    public static class Poster implements Serializable {
        public String poster;
    }

    /**
     * The schedule range, or the schedule list when there is no range.
     */
    public String getRangeTime() {
        // Falls back only when the range is null or empty by StringUtil.isNull. The fallback may
        // itself be null.
        return StringUtil.isNull(showScheduleRange) ? showScheduleDesp : showScheduleRange;
    }

    public boolean hasSeatLocationPic() {
        return !StringUtil.isNull(seatLocation);
    }

    public boolean isSoldOut() {
        // A zero or negative quantity counts as sold out.
        return ticketQuantity <= 0;
    }
}

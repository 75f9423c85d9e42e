/*
 * Response for a live show's detail: cover, name, venue, schedules, seat location and lowest
 * price. It has two helpers, one that picks which schedule text to display and one that tells
 * whether a seat location is present.
 */
package cn.nortedex.user.modules.live.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.discovery.model.Schedule;
import cn.nortedex.user.util.StringUtil;

import java.util.List;

public class LiveDetailResponse extends BaseResponse {

    public DataEntity data;

    public static class DataEntity {

        public String cover;
        public String name;
        public String showScheduleDesp;
        public String showScheduleRange;
        public String venueName;
        public List<Schedule> scheduleList;
        public String seatLocation;
        public int minPrice;

        public String getRangeTime(){
            // Prefers showScheduleRange and falls back to showScheduleDesp when StringUtil.isNull
            // reports the range unset.
            return StringUtil.isNull(showScheduleRange)?showScheduleDesp:showScheduleRange;
        }

        public boolean hasSeatLocation(){
            return !StringUtil.isNull(seatLocation);
        }
    }

    }

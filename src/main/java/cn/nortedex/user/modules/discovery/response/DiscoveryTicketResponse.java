/*
 * Server reply describing a show's tickets: cover, schedules, prices, venue and quantities.
 * Helpers report the seat location, the number still on sale, the time text and the sold-out
 * state.
 */
package cn.nortedex.user.modules.discovery.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.discovery.model.Schedule;
import cn.nortedex.user.util.StringUtil;

import java.util.List;

public class DiscoveryTicketResponse extends BaseResponse {

    public ExtraDataEntity extraData;
    public DataEntity data;

    /**
     * Reads data without a null check, so call it only after data has been filled.
     */
    public boolean hasSeatLocation() {
        return !StringUtil.isNull(data.seatLocation);
    }

    public static class ExtraDataEntity {
    }

    public static class DataEntity {
        public String cover;
        public List<Schedule> scheduleList;
        /**
         * Only minPostingPrice starts at -1; minPrice starts at 0, so -1 shows that no posting
         * price came in the reply.
         */
        public long minPrice, minPostingPrice = -1;
        public String showScheduleRange, showName, venueName, seatLocation, showScheduleDesp;
        public int ticketQuantity, preSellQuantity, soldQuantity;

        public int getSellingQuantity(){
            // Clamped at zero: 10 tickets with 4 pre-sold and 8 sold gives -2, which is reported
            // as 0.
            int num = ticketQuantity - preSellQuantity - soldQuantity;
            if(num < 0)
                num = 0;
            return num;
        }

        public String getRangeTime() {
            return StringUtil.isNull(showScheduleRange) ? showScheduleDesp : showScheduleRange;
        }

        public boolean isSoldOut() {
            // Based on ticketQuantity alone, not on getSellingQuantity, so stock that is fully
            // pre-sold or sold still counts as not sold out.
            return ticketQuantity <= 0;
        }
    }

}

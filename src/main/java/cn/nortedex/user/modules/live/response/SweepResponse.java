/*
 * Polling response for a broker quote round: how many brokers, whether it is complete, the quotes,
 * a message and two countdowns. The helpers pick which countdown applies and set shouldCancel from
 * it.
 */
package cn.nortedex.user.modules.live.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.live.model.Broker;

import java.util.List;

public class SweepResponse extends BaseResponse {

    public DataEntity data;

    public class DataEntity {
        public int brokerNum;
        public boolean isComplete;
        public long quotingTime;
        public long waitingQuoteTime;
        public List<Broker> brokers;
        public String quoteMessage;
        public boolean shouldCancel;


        public boolean isWaitingBidding(){
            return waitingQuoteTime > 0;
        }

        public boolean isWaitingChooseBroker(){
            return quotingTime > 0;
        }

        public long getCurrentRemainingTime(){
            // Side effect: every call overwrites shouldCancel with whether the choose-broker
            // countdown is running, so shouldCancel is only current after this method has run.
            shouldCancel = isWaitingChooseBroker();
            // The bidding wait wins: waitingQuoteTime 5 with quotingTime 30 returns 5, while 0
            // with 30 returns 30.
            return isWaitingBidding()?waitingQuoteTime:quotingTime;
        }

    }
}

package cn.nortedex.user.modules.main.model;

import cn.nortedex.user.modules.discovery.model.Player;

import java.io.Serializable;
import java.util.List;

/**
 * 活动: a banner of the 淘票 tab and the lottery or auction it leads to. Image paths are relative
 * to the API base, prices are in cents, durations in seconds.
 */
public class Banner implements Serializable {

    /**
     * Values of type.
     */
    private static final String REQUEST_TICKET = "REQUEST_TICKET"; // 约票
    private static final String POST_TICKET = "POST_TICKET"; // 淘票
    private static final String LIVE = "LIVE"; // 现场求票
    private static final String LOTTERY = "LOTTERY"; // 抽签
    private static final String AUCTION = "AUCTION"; // 竞拍

    public String sid;
    public String type;
    public String name;
    public String cover; // banner图
    public String captionImageUrl; // 详情页头图
    public String content; // html
    public String activityRule; // html
    public String showSid;
    public String showName;
    public long ticketPrice; // 票面价
    public long money; // 抽签价
    public int currentMaxPrice; // 竞拍当前最高价
    public int playerQuantity;
    public long durationToBegin; // 距离开始秒数
    public long durationToEnd; // 距离结束秒数
    public boolean enableLottery; // 是否还能抽签
    public List<Player> winPlayers;
    public List<Picture> activityPictures;

    public static class Picture implements Serializable {
        public String picImageUrl;

        /**
         * Returns the path as stored, still relative to the API base.
         */
        public String getPicUrl() {
            return picImageUrl;
        }
    }

    public String getCover() {
        return cover;
    }

    public String getCaption() {
        return captionImageUrl;
    }

    /**
     * Type checks use equals on the constant, so a null or unknown type matches none of them.
     */
    public boolean isRequestTicketType() {
        return REQUEST_TICKET.equals(type);
    }

    public boolean isPostticketType() {
        return POST_TICKET.equals(type);
    }

    public boolean isLiveType() {
        return LIVE.equals(type);
    }

    public boolean isLotteryType() {
        return LOTTERY.equals(type);
    }

    public boolean isAuctionType() {
        return AUCTION.equals(type);
    }

    /**
     * Drawn once the winners are known.
     */
    public boolean isLotteryFinished() {
        // A null or empty winner list both count as not drawn.
        return winPlayers != null && !winPlayers.isEmpty();
    }
}

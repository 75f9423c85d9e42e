/*
 * Serializable order record filled from server data, holding prices as whole hundredths in longs
 * and the order kind as a one-character code matched against the constants at the end. The derived
 * checks combine the enableOf flags, isBidding and the quote and broker-choice timers to tell
 * which stage the order is in, which buttons apply and which single action getOrderAction offers.
 * The delivery mode in tradeType decides which of the two addresses the current-address methods
 * read and write.
 */
package cn.nortedex.user.modules.main.model;

import cn.nortedex.user.util.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class Order implements Serializable {

    public String sid;
    public String showSid;
    public String userSid = "";
    public String tradeType = ""; // value: EXPRESS或FACETOFACE
    public String orderType; // value: APPOINTMENT, DISCOVERY, LIVE, LOTTERY, AUCTION
    public Address facetofaceAddress; // 面交地址
    public Address expressAddress; // 快递地址

    public String backGroundColor = "#333333";
    public String stateDesp = "";
    public boolean isPaid;
    public String brokerAvatar = "";
    public String brokerCellphone = "";
    public String brokerName = "";
    public String logisticsCompany = "";
    public String expressNumber = "";
    public String code = "";
    public String cover = "";
    public String orderStatus = "";
    public String orderStatusDesp = "";
    public String receiver = "";
    public String receiverAddress = "";
    public String receiverCellphone = "";
    public String receiverTitle = "";
    public String remark = "";
    public String requestDatetime = "";
    public String showName = "";
    public String showSchedule = "";
    public String seatNo = "";
    public String ticketNo = "";
    public String venueName = "";
    public String userLeaveMessage = "";
    public int ticketQuantity;
    public int brokerDealNum;
    public float brokerStars;
    public String faceAddress = "";
    public String faceTime = "";
    public String receiveDatetime; // 下单时间或者成交时间
    public String activitySid;
    public String ticketSid;
    /**
     * In hundredths, like the other long prices; 1250 reads as 12.5 through getTotalPrice.
     */
    public long totalPrice; // 总价格
    public long ticketPrice; // 票价
    public long bidding; // 竞价单的出价
    public long deliveryFee; // 快递费
    public String quoteMessage; // 发送报价消息
    public boolean isBidding; // 是否是竞价单
    public long payRemainingTime; // 支付剩余时间毫秒数
    public long startCountTime; // 开始倒计时的服务器时间
    public long quotingTime; // 选择经纪人剩余时间
    public long waitingQuoteTime; // 经纪人报价剩余时间
    public List<OrderStatus> orderStatusArray;
    public boolean isSequential; // 是否是顺序订单
    public boolean enableOfCancel; // 是否允许取消订单
    public boolean enableOfPay; // 是否允许支付
    public boolean enableOfReceiving; // 是否允许确认收货
    public boolean enableOfEvaluating; // 是否允许评价
    public boolean enableOfAppealing; // 是否允许申诉
    public boolean enableOfCloseAppealing; // 是否允许关闭申诉
    public boolean enableOfApplyingDrawback; // 是否允许申请退款
    public boolean enableOfBidding; // 是否允许加价
    public boolean enableOfBrokerCellphone; // 是否允许联系经纪人
    public boolean enableOfSmile; // 是否允许紧急加速
    public boolean isRealOrder; // 是否是真实订单，只针对没有选择经纪人的求票单

    public boolean isAppointmentType() {
        return APPOINTMENT.equals(orderType);
    }

    public boolean isDiscoveryType() {
        return DISCOVERY.equals(orderType);
    }

    public boolean isLiveType() {
        return LIVE.equals(orderType);
    }

    public boolean isLotteryType() {
        return LOTTERY.equals(orderType);
    }

    public boolean isAuctionType() {
        return AUCTION.equals(orderType);
    }

    public boolean isFaceType() {
        return "FACETOFACE".equals(tradeType);
    }

    public boolean isPaying() {
        return enableOfPay;
    }

    /**
     * An appointment order that can still be cancelled but is not awaiting payment.
     */
    public boolean isTaking() {
        return enableOfCancel && !enableOfPay && isAppointmentType();
    }

    public boolean isReceiving() {
        return enableOfReceiving;
    }

    public boolean isCommenting() {
        return enableOfEvaluating;
    }

    /**
     * True only for a bidding order whose quote wait time is still above zero.
     */
    public boolean isWaitingBidding() {
        return isBidding && waitingQuoteTime > 0;
    }

    /**
     * True only for a bidding order whose broker-choice time is still above zero.
     */
    public boolean isWaitingChooseBroker() {
        return isBidding && quotingTime > 0;
    }

    /**
     * Returns the quote wait time while it runs, otherwise the broker-choice time, which may
     * itself be zero or less.
     */
    public long getCurrentRemainingTime() {
        return isWaitingBidding() ? waitingQuoteTime : quotingTime;
    }

    /**
     * True when none of the five after-sale flags is set; the cancel, pay, bidding and contact
     * flags play no part here.
     */
    public boolean shouldAllButtonGone() {
        return !enableOfAppealing && !enableOfApplyingDrawback && !enableOfCloseAppealing && !enableOfEvaluating && !enableOfReceiving;
    }

    public boolean isBiddingWithoutBroker() {
        return APPOINTMENT.equals(orderType) && isBidding && !isRealOrder;
    }

    /**
     * A bidding order that can still be cancelled while neither timer runs and payment is not
     * open.
     */
    public boolean shouldBeCanceled() {
        return isBidding && enableOfCancel && !isWaitingBidding() && !isWaitingChooseBroker() && !isPaying();
    }

    /**
     * Only the two named status codes allow editing the remark.
     */
    public boolean isRemarkEditable() {
        return "EXPRESS_DELIVERING".equals(orderStatus) || "FACE_REMARKING".equals(orderStatus);
    }

    /**
     * Lottery and auction orders never show the receiver; any other order shows it if it is a
     * discovery order or already paid.
     */
    public boolean isEnableOfShowReceiver() {
        return !isLotteryType() && !isAuctionType() && (isDiscoveryType() || isPaid);
    }

    public void setIsFaceType(boolean isFaceType) {
        tradeType = isFaceType ? "FACETOFACE" : "EXPRESS";
    }

    /**
     * Chooses by tradeType, so setIsFaceType has to run before these two methods for them to reach
     * the intended address slot.
     */
    public Address getCurrentAddress() {
        return isFaceType() ? facetofaceAddress : expressAddress;
    }

    public void setCurrentAddress(Address address) {
        if (isFaceType())
            facetofaceAddress = address;
        else
            expressAddress = address;
    }

    /**
     * When StringUtil.isNull reports brokerName as null, a fixed fallback name is returned;
     * otherwise only its first character is kept, followed by the same suffix the fallback uses.
     */
    public String getBrokerName() {
        return StringUtil.isNull(brokerName) ? "刘师傅" : brokerName.substring(0, 1) + "师傅";
    }

    /**
     * Discovery orders use the request time; every other type uses receiveDatetime.
     */
    public String getDateTime() {
        return isDiscoveryType() ? requestDatetime : receiveDatetime;
    }

    /**
     * Divides in double before narrowing to float, so 1999 becomes 19.99.
     */
    public float getTotalPrice() {
        return (float) (totalPrice * 1.0 / 100);
    }

    public String getTotalPriceString() {
        return getPriceString(totalPrice);
    }

    public float getTicketPrice() {
        return (float) (ticketPrice * 1.0 / 100);
    }

    public String getTicketPriceString() {
        return getPriceString(ticketPrice);
    }

    public float getOfferPrice() {
        return (float) (bidding * 1.0 / 100);
    }

    /**
     * Auction and lottery orders show totalPrice here, others bidding, while getOfferPrice always
     * converts bidding.
     */
    public String getOfferPriceString() {
        return getPriceString(isAuctionType() || isLotteryType() ? totalPrice : bidding);
    }

    public float getDeliveryFee() {
        return (float) (deliveryFee * 1.0 / 100);
    }

    public String getDeliveryFeeString() {
        return getPriceString(deliveryFee);
    }

    private String getPriceString(long price) {
        return StringUtil.getPriceString(price);
    }

    /**
     * Non-static inner class, so every instance holds a reference to its enclosing Order, and
     * serializing it also serializes that Order.
     */
    public class OrderStatus implements Serializable {
        public String sid;
        public String orderSid;
        public String state1;
        public String stateDesp;
        public String iconName;
        public String operateDatetime;
        public boolean isBegin;
        public boolean isEnd;
    }

    /**
     * Updates this order in place from a fresher copy: display text, prices, timers and action
     * flags are taken over, while ids, types, addresses, broker, receiver and status-code fields
     * stay as they were.
     */
    public void resetOrderData(Order order) {
        this.cover = order.cover;
        this.requestDatetime = order.requestDatetime;
        this.receiveDatetime = order.receiveDatetime;
        this.stateDesp = order.stateDesp;
        this.showName = order.showName;
        this.showSchedule = order.showSchedule;
        this.deliveryFee = order.deliveryFee;
        this.totalPrice = order.totalPrice;
        this.ticketPrice = order.ticketPrice;
        this.ticketQuantity = order.ticketQuantity;
        this.bidding = order.bidding;
        this.orderStatusDesp = order.orderStatusDesp;

        this.backGroundColor = order.backGroundColor;
        this.payRemainingTime = order.payRemainingTime;
        this.startCountTime = order.startCountTime;
        this.quotingTime = order.quotingTime;
        this.waitingQuoteTime = order.waitingQuoteTime;
        this.quoteMessage = order.quoteMessage;
        this.isBidding = order.isBidding;
        this.isRealOrder = order.isRealOrder;

        this.enableOfCancel = order.enableOfCancel;
        this.enableOfEvaluating = order.enableOfEvaluating;
        this.enableOfPay = order.enableOfPay;
        this.enableOfReceiving = order.enableOfReceiving;
        this.enableOfAppealing = order.enableOfAppealing;

        this.enableOfBidding = order.enableOfBidding;
        this.enableOfApplyingDrawback = order.enableOfApplyingDrawback;
        this.enableOfBrokerCellphone = order.enableOfBrokerCellphone;
        this.enableOfCloseAppealing = order.enableOfCloseAppealing;
        this.enableOfSmile = order.enableOfSmile;
    }

    /**
     * Returns the first set flag in the order bidding, pay, receive, comment, cancel; with both
     * enableOfPay and enableOfCancel true it returns PAY.
     */
    public OrderAction getOrderAction() {
        return enableOfBidding ? OrderAction.BIDDING :
                enableOfPay ? OrderAction.PAY :
                        enableOfReceiving ? OrderAction.RECEIVE :
                                enableOfEvaluating ? OrderAction.COMMENT :
                                        enableOfCancel ? OrderAction.CANCEL : OrderAction.NONE;
    }

    public enum OrderAction {CANCEL, PAY, RECEIVE, COMMENT, BIDDING, NONE}

    /**
     * Order-type codes compared with orderType by the type checks above.
     */
    public static final String APPOINTMENT = "0"; // 接单订单
    public static final String DISCOVERY = "1"; // 求票
    public static final String LIVE = "2"; // 常规
    public static final String LOTTERY = "3"; // 抽签
    public static final String AUCTION = "4"; // 竞拍
}

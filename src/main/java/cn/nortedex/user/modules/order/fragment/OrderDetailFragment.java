/*
 * Shows one order's details as a pull-to-refresh list whose only content is a header view filled
 * from the order. doGetData is called on every resume and on each pull. refreshView rebuilds the
 * header from the hosting activity's order and then closes the loading dialog. initHeadView fills
 * the cover, title, time, place and price, setOrderView fills tickets, delivery and remark
 * sections, and setOrderInfoView fills the order, receiver and broker sections. The remark editor
 * returns through onActivityResult, which updates the shown remark and the order object in place.
 */
package cn.nortedex.user.modules.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.appointment.activity.ShowDetailActivity;
import cn.nortedex.user.modules.discovery.activity.AuctionActivity;
import cn.nortedex.user.modules.discovery.activity.LotteryActivity;
import cn.nortedex.user.modules.main.activity.SearchExpressActivity;
import cn.nortedex.user.modules.main.model.Banner;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.order.activity.ModifyRemarkActivity;
import cn.nortedex.user.modules.order.ui.TicketView;
import cn.nortedex.user.modules.order.ui.detail.model.OrderDetailModel;
import cn.nortedex.user.modules.order.ui.detail.view.OrderDetailView;
import cn.nortedex.user.ui.BrokerInfoView;
import cn.nortedex.user.ui.PriceInfoView;
import cn.nortedex.user.ui.popup.CallPopupWindow;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class OrderDetailFragment extends BaseOrderFragment {

    /**
     * Header layout holding every detail section; the same view objects are rebound on each
     * refresh.
     */
    protected View headView;
    protected BrokerInfoView brokerInfoView;
    protected OrderDetailView orderDetail;
    protected PriceInfoView priceInfoView;
    /**
     * Created in initView with the attached activity; only dismissed in this class, by
     * dismissDialog.
     */
    private LoadingDialog mlDialog;
    private ImageLoaderUtil pfImageLoader = new ImageLoaderUtil(this);
    private Activity activity;
    /**
     * Backs the list adapter; the detail content itself lives in the header, not in list rows.
     */
    private List<Order> list = new ArrayList<Order>();
    private TicketView ticketView;
    /**
     * Kept as a field so onActivityResult can replace its items after the remark is edited.
     */
    private OrderDetailModel remarkInfoModel;
    /**
     * Kept as a field so onActivityResult can rebind the remark section and its click listener.
     */
    private OrderDetailView buyerMsg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is stored here because onAttach runs before onCreateView. initView and the
        // intents, dialog and popup all depend on it.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        // The header is inflated before initView and setListener, because both look up views
        // inside it.
        mView = layoutInflater.inflate(R.layout.fragment_order_detail, null);
        headView = layoutInflater.inflate(R.layout.layout_order_detail_item_view, null);
        initView();
        setListener();
        return mView;
    }

    @Override
    protected void initView() {
        super.initView();

        mlDialog = new LoadingDialog(activity);
        zrcListView = (ZrcListView) mView.findViewById(R.id.zrclistview_of_order_details);
        initZrcListView(zrcListView);
        // Must be added before setAdapter below, which the list widget expects for header views.
        zrcListView.addHeaderView(headView);

        // setItem binds nothing, so rows add no content of their own.
        ListAdapter<Order> adapter = new ListAdapter<Order>(activity, list, R.layout.layout_order_detail_item_view) {

            @Override
            protected void setItem(View convertView, Order data, int position) {
            }
        };
        zrcListView.setAdapter(adapter);

        priceInfoView = (PriceInfoView) headView.findViewById(R.id.layout_price_info);
        brokerInfoView = (BrokerInfoView) headView.findViewById(R.id.layout_broker_info);
    }

    /**
     * Binds every header section for one order. It looks up ticketView and the section views
     * first, because setOrderView and setOrderInfoView write into them.
     */
    public void initHeadView(final Order order) {

        ticketView = (TicketView) headView.findViewById(R.id.ticket_view);
        final OrderDetailView materiaInfo = (OrderDetailView) headView.findViewById(R.id.odv_material_info);
        buyerMsg = (OrderDetailView) headView.findViewById(R.id.odv_buyer_msg);
        orderDetail = (OrderDetailView) headView.findViewById(R.id.odv_order_detail);

        TextView orderStateTextView = (TextView) headView.findViewById(R.id.tv_order_status_of_detail);
        ImageView imageView = (ImageView) headView.findViewById(R.id.iv_cover);
        TextView nameTextView = (TextView) headView.findViewById(R.id.tv_order_title);
        TextView showTimeTextview = (TextView) headView.findViewById(R.id.tv_event_time);
        TextView showAddressTextView = (TextView) headView.findViewById(R.id.tv_event_place);

        // The cover path from the order is appended to a fixed base address.
        pfImageLoader.display("http://user.ticketapp.example/user-api/" + order.cover, imageView, ImageLoaderUtil.LoadType.nortedexType);
        nameTextView.setText(order.showName);
        showTimeTextview.setText(CalendarUtil.getTimeWithoutSecond(order.showSchedule));
        showAddressTextView.setText(order.venueName);

        // Lottery orders show no time or place. Auction orders also blank them and relabel the
        // offer-price prefix.
        if (order.isLotteryType()) {
            showTimeTextview.setText("");
            showAddressTextView.setText("");
        } else if (order.isAuctionType()) {
            ((TextView) findViewById(R.id.tv_offer_price_pre)).setText("出价");
            showTimeTextview.setText("");
            showAddressTextView.setText("");
        }

        orderStateTextView.setText(order.stateDesp);

        // No ticket-detail view is passed; tickets are shown through the ticketView field instead.
        setOrderView(null, materiaInfo, buyerMsg, orderDetail, order);

        priceInfoView.setOrder(order);

        // A bidding order overrides the price prefix set by setOrder above. Subclasses set their
        // own prefix after this method returns, so theirs wins.
        if (order.isBidding) {
            priceInfoView.setOfferPricePreText("报价");
        }
    }

    /**
     * Fills tickets, delivery or face-to-face info, and remarks, then builds the order-info
     * section. The ticketDetail parameter is not read.
     */
    private void setOrderView(OrderDetailView ticketDetail, final OrderDetailView materiaInfo, final OrderDetailView buyerMsg, OrderDetailView orderDetail, final Order order) {


        // Seat and ticket numbers are shown only when seatNo is present; otherwise the ticket
        // strip is removed from the layout.
        if (!StringUtil.isNull(order.seatNo)) {
            ticketView.setVisibility(View.VISIBLE);
            ticketView.setTickets(order.seatNo, order.ticketNo);
        } else {
            ticketView.setVisibility(View.GONE);
        }

        OrderDetailModel materialModel = new OrderDetailModel(R.mipmap.icon_order_express, "物流信息");
        materialModel.addItem("物流公司", order.logisticsCompany)
                .addItem("快递单号", "" + order.expressNumber);
        materialModel.addRightIcon(R.mipmap.icon_order_view_logistics_normal, 10, 15);
        // The logistics section and its tracking click are set only when both company and number
        // are non-blank after trimming.
        if (!"".equals(order.logisticsCompany.trim()) && !"".equals(order.expressNumber.trim())) {
            materiaInfo.setModel(materialModel);
            materiaInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SearchExpressActivity.class);
                    intent.putExtra("title", "物流信息");
                    intent.putExtra("url", "http://m.kuaidi100.com/index_all.html?type=" + order.logisticsCompany + "&postid=" + order.expressNumber);
                    startActivity(intent);
                }
            });
        }

        // This runs after the logistics step and writes to the same view. So when face time and
        // address are both non-blank, face-to-face info replaces any logistics model.
        OrderDetailModel faceInfoModel = new OrderDetailModel(R.mipmap.order_face_info_icon, "面交信息");
        faceInfoModel.addItem("面交时间", order.faceTime)
                .addItem("面交地址", "" + order.faceAddress);
        if (!"".equals(order.faceTime.trim()) && !"".equals(order.faceAddress.trim())) {
            materiaInfo.setModel(faceInfoModel);
        }


        remarkInfoModel = new OrderDetailModel(R.mipmap.icon_order_remark_info, "备注");
        remarkInfoModel.addItem("", order.userLeaveMessage);

        // Editable remarks get an active edit icon that opens the remark editor with this order.
        // The request code lets onActivityResult pick up the result.
        if (order.isRemarkEditable()) {
            remarkInfoModel.addRightIcon(R.mipmap.icon_edit, 15, 25);
            buyerMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, ModifyRemarkActivity.class);
                    intent.putExtra("order", order);
                    startActivityForResult(intent, REQUEST_REMARK);
                }
            });
        } else {
            // Installing a no-op listener replaces any editable listener left from an earlier
            // binding of the reused view.
            remarkInfoModel.addRightIcon(R.mipmap.icon_edit, 15, 25, false);
            buyerMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // A remark that is blank after trimming hides the whole remark section.
        if (!"".equals(order.userLeaveMessage.trim())) {
            buyerMsg.setModel(remarkInfoModel);
            buyerMsg.setVisibility(View.VISIBLE);
        } else {
            buyerMsg.setVisibility(View.GONE);
        }

        setOrderInfoView();
    }

    /**
     * Request code matched in onActivityResult to recognise the remark editor's result.
     */
    private static final int REQUEST_REMARK = 101;


    /**
     * Reads the order through getOrder(), not the order passed to initHeadView, and builds the
     * order-number and time rows.
     */
    protected void setOrderInfoView() {
        Order order = getOrder();
        OrderDetailModel orderDetailModel = new OrderDetailModel(R.mipmap.icon_order_info, "订单信息");
        orderDetailModel.addItem("订单号码", StringUtil.getFormatString(order.code))
                .addItem("订单时间", StringUtil.getFormatString(order.requestDatetime));

        // Receiver rows appear only when name, title and cellphone are all present, tradeType is
        // set and isEnableOfShowReceiver is true. The trade method label follows isFaceType.
        if (!StringUtil.isNull(order.receiver) && !StringUtil.isNull(order.receiverTitle) && !StringUtil.isNull(order.receiverCellphone)) {
            if (!StringUtil.isNull(order.tradeType) && order.isEnableOfShowReceiver()) {
                orderDetailModel.addItem("交易方式", order.isFaceType() ? "当面交易" : "快递交易");
                orderDetailModel.addItem("收货姓名", getReceiverString());
                orderDetailModel.addItem("手机号码", StringUtil.getFormatString(order.receiverCellphone));
                // The address row is added only for non-face trades with a non-empty address.
                if (!StringUtil.isNull(order.tradeType) && !order.isFaceType() && !"".equals(order.receiverAddress)) {
                    orderDetailModel.addItem("收货地址", StringUtil.getFormatString(order.receiverAddress));
                }
            }
        }

        orderDetail.setModel(orderDetailModel);
        // No broker name hides the broker card. Otherwise the card shows the order's broker with a
        // call button wired to toCall.
        if (StringUtil.isNull(order.brokerName)) {
            brokerInfoView.setVisibility(View.GONE);
        } else {
            brokerInfoView.setVisibility(View.VISIBLE);
            brokerInfoView.setOrder(getOrder());
            brokerInfoView.setCallVisible(true);
            brokerInfoView.setOnCallClickListener(new BrokerInfoView.OnCallClickListener() {
                @Override
                public void onCallClicked() {
                    toCall();
                }
            });
        }
    }

    private void toCall() {
        // The broker's number is passed only when enableOfBrokerCellphone is set, otherwise null.
        // The popup is anchored at the bottom centre of layout_all.
        CallPopupWindow callPup = new CallPopupWindow(activity, getOrder().enableOfBrokerCellphone ? getOrder().brokerCellphone : null);
        callPup.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested again every time the fragment resumes, including on return from the
        // remark editor.
        doGetData();
    }

    @Override
    protected void setListener() {
        headView.findViewById(R.id.layout_order_to_show).setOnClickListener(this);
    }

    @Override
    public void refreshView() {
        // Rebuilds the header from the hosting activity's order, then closes the loading dialog.
        initHeadView(getOrderDetailActivity().getOrder());
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_order_to_show:
                jump2ShowDetail();
                break;
            default:
                break;
        }
        // Called after the switch for every click, so the base class can handle ids not matched
        // here.
        super.onClick(v);
    }

    /**
     * Dismisses the loading dialog if it is showing.
     */

    public void dismissDialog() {
        if (mlDialog != null && mlDialog.isShowing()) {
            mlDialog.dismiss();
        }
    }

    /**
     * Sets up the pull-down header and the footer, and routes the start of a pull to refresh().
     */
    private void initZrcListView(ZrcListView zrcListView) {
        final SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xffe04e44);
        zrcListView.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xffe04e44);
        zrcListView.setFootable(footer);

        zrcListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
    }

    public void refresh() {
        doGetData();

    }

    /**
     * Only OK results are handled. For REQUEST_REMARK the returned "data" string replaces the
     * remark items, and the order's userLeaveMessage is updated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REMARK:
                    String newRemark = data.getStringExtra("data");
                    remarkInfoModel.clear();
                    remarkInfoModel.addItem("备注", newRemark);
                    buyerMsg.setModel(remarkInfoModel);
                    getOrder().userLeaveMessage = newRemark;
                    // The new listener reads getOrder() when clicked, so the editor opens with the
                    // just-updated remark.
                    buyerMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(activity, ModifyRemarkActivity.class);
                            intent.putExtra("order", getOrder());
                            startActivityForResult(intent, REQUEST_REMARK);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order is checked as lottery, then auction, then show. For example, a lottery order with
     * an empty activitySid but a showSid opens the show detail. With none of these set, a click
     * does nothing.
     */
    protected void jump2ShowDetail() {
        if (getOrder().isLotteryType() && !StringUtil.isNull(getOrder().activitySid)) {
            Banner banner = new Banner();
            banner.sid = getOrder().activitySid;

            Intent intent = new Intent(mContext, LotteryActivity.class);
            intent.putExtra("data", banner);
            startActivity(intent);
        } else if (getOrder().isAuctionType() && !StringUtil.isNull(getOrder().activitySid)) {
            Banner banner = new Banner();
            banner.sid = getOrder().activitySid;

            Intent intent = new Intent(mContext, AuctionActivity.class);
            intent.putExtra("data", banner);
            startActivity(intent);
        } else if (!StringUtil.isNull(getOrder().showSid)) {

            Show show = new Show();
            show.sid = getOrder().showSid;

            // The "data" extra is passed as true alongside the show that carries only its sid.
            Intent intent = new Intent(mContext, ShowDetailActivity.class);
            intent.putExtra("show", show);
            intent.putExtra("data", true);
            startActivity(intent);
        }
    }

    /**
     * 获取收货人信息
     */
    protected String getReceiverString() {
        // Returns a placeholder when there is no receiver, the name alone when the title is
        // missing, or for example "A（B）" for receiver A with title B.
        return StringUtil.isNull(getOrder().receiver) ? "暂无数据" : StringUtil.isNull(getOrder().receiverTitle) ? getOrder().receiver : getOrder().receiver + "（" + getOrder().receiverTitle + "）";
    }
}

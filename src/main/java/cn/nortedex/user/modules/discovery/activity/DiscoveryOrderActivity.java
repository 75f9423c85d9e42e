/*
 * Runs the order-confirmation screen for a posted ticket, letting the user choose between express
 * delivery and face-to-face handover, pick a receiver, and submit the order. initData fills the
 * order and ticket fields from the launch bundle, and initActivity then builds the views and draws
 * the first state. resetByInfo is the one routine that recomputes the total and redraws the
 * receiver block; the radio group callback and returns from the address screens both call it.
 * doSubmit posts the order and, on success, hands the server's payment data to
 * DiscoveryPayActivity.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.CustomRadioButton;
import cn.nortedex.common.ui.CustomRadioGroup;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.discovery.model.Schedule;
import cn.nortedex.user.modules.discovery.response.PayInfoResponse;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Address;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.mine.activity.ManagerAddressActivity;
import cn.nortedex.user.modules.mine.activity.ModifyReceiverActivity;
import cn.nortedex.user.modules.order.ui.detail.model.OrderDetailModel;
import cn.nortedex.user.modules.order.ui.detail.view.OrderDetailView;
import cn.nortedex.user.ui.BottomToolView;
import cn.nortedex.user.ui.PriceInfoView;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

public class DiscoveryOrderActivity extends UserBaseActivity implements CustomRadioGroup.IOnCheckChangedListener {
  /**
   * 86,400,000 ms fits in an int, so the subtraction in isLessThanOneDay compares against it
   * without overflow.
   */
  private static final int ONE_DAY_TIME = 24 * 60 * 60 * 1000; // one day
  /**
   * The two request codes tell onActivityResult which address field of the order the returned
   * address fills.
   */
  private static final int REQUEST_RECEIVER_FACE = 109;
  private static final int REQUEST_RECEIVER_EXPRESS = 110;

  private Order order;
  /**
   * Fee taken from the bundle's "data" long; it defaults to 0 and is added to the total only in
   * express mode.
   */
  private long deliveryFee;
  private Schedule.Ticket postTicket;
  private String postTicketSid;
  private CustomRadioGroup radioGroup;
  private CustomRadioButton expressRadioButton;
  private CustomRadioButton faceRadioButton;
  private PriceInfoView priceInfoView;
  private OrderDetailView orderDetailView;
  private TextView receiverNameTv, receiverPhoneTv, receiverAddressTv, receiverNoDataTv;
  private BottomToolView bottomToolView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initActivity();
  }

  /**
   * Views must be bound before resetByInfo and setOrder2View touch them, and order must already
   * have been set by initData. Express mode is the starting choice, and
   * checkExpressCondition(false) can switch to face-to-face if the show is too close.
   */
  @Override protected void initActivity() {
    setContentView(R.layout.activity_discovery_order);

    initView();
    setListener();

    order.setIsFaceType(false);

    resetByInfo(order);
    setOrder2View();

    checkExpressCondition(false);
  }

  @Override protected void initView() {
    initTitle(TitleStyle.LEFT, "确认订单");

    radioGroup = (CustomRadioGroup) findViewById(R.id.radiogroup);
    expressRadioButton = (CustomRadioButton) findViewById(R.id.radioButtonOne);
    faceRadioButton = (CustomRadioButton) findViewById(R.id.radioButtonTwo);

    receiverNameTv = (TextView) findViewById(R.id.tv_receiver_name);
    receiverPhoneTv = (TextView) findViewById(R.id.tv_receiver_phone);
    receiverAddressTv = (TextView) findViewById(R.id.tv_receiver_address);
    receiverNoDataTv = (TextView) findViewById(R.id.tv_receiver_no_data);

    ((TextView) findViewById(R.id.tv_total_price_pre)).setText("订单金额：");

    orderDetailView = (OrderDetailView) findViewById(R.id.layout_order_detail);
    priceInfoView = (PriceInfoView) findViewById(R.id.layout_price_info);

    bottomToolView = (BottomToolView) findViewById(R.id.bottom_tool_view);
    bottomToolView.setBottomRightText("提交订单");
    bottomToolView.setPricePreText("订单金额：");
  }

  @Override protected void setListener() {
    titleLeftLayout.setOnClickListener(this);
    expressRadioButton.setOnClickListener(this);
    findViewById(R.id.layout_receiver_info).setOnClickListener(this);
    radioGroup.setOnCheckedChangeListener(this);

    bottomToolView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        doSubmit();
      }
    });
  }

  /**
   * Both branches pass the whole order along; only the target screen and request code differ by
   * mode.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.radioButtonOne:
        checkExpressCondition(true);
        break;
      case R.id.layout_receiver_info:
        Intent intent;
        int requestCode;
        if (order.isFaceType()) {
          intent = new Intent(DiscoveryOrderActivity.this, ModifyReceiverActivity.class);
          requestCode = REQUEST_RECEIVER_FACE;
          intent.putExtra("order", order);
        } else {
          intent = new Intent(DiscoveryOrderActivity.this, ManagerAddressActivity.class);
          requestCode = REQUEST_RECEIVER_EXPRESS;
          intent.putExtra("order", order);
        }
        startActivityForResult(intent, requestCode);
        break;
    }

    super.onClick(v);
  }

  /**
   * When the show is under a day away, a tip dialog is shown and face-to-face is forced checked,
   * whether or not express was just tapped. Otherwise, a tap re-checks express, and the initial
   * call with false leaves the selection alone.
   */
  private void checkExpressCondition(boolean isClicked) {
    if (isLessThanOneDay()) {
      showTipDialog();
      faceRadioButton.setChecked(true);
    } else if (isClicked) {
      expressRadioButton.setChecked(true);
    }
  }

  private void showTipDialog() {
    new PFDialog(this, "提示",
            getResources().getString(R.string.less_than_one_day_express_not_allowed), "知道了",
            View.GONE).show();
  }

  /**
   * Show time minus now is compared with one day. A show 20 hours away gives 72,000,000 <
   * 86,400,000, which is true, and a show already past gives a negative value, which is also true.
   */
  private boolean isLessThanOneDay() {
    return CalendarUtil.getLongFromString(order.showSchedule)
            - System.currentTimeMillis() < ONE_DAY_TIME;
  }

  /**
   * Only RESULT_OK is handled. The returned "address" replaces the field for the mode the request
   * was made in, then the screen is redrawn.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_RECEIVER_FACE:
          order.facetofaceAddress = (Address) data.getSerializableExtra("address");
          resetByInfo(order);
          break;
        case REQUEST_RECEIVER_EXPRESS:
          order.expressAddress = (Address) data.getSerializableExtra("address");
          resetByInfo(order);
          break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Each toggle flips the order's mode and recomputes price and receiver display, so the total
   * always matches the checked button.
   */
  @Override public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
    switch (checkedId) {
      case R.id.radioButtonOne:
        order.setIsFaceType(false);
        resetByInfo(order);
        break;
      case R.id.radioButtonTwo:
        order.setIsFaceType(true);
        resetByInfo(order);
        break;
    }
  }

  /**
   * The total is bidding times quantity, plus deliveryFee only for express. With bidding 100,
   * quantity 2 and fee 15, that gives 215 for express and 200 for face-to-face.
   */
  private void resetByInfo(Order info) {
    if (order.isFaceType()) {
      order.totalPrice = order.bidding * order.ticketQuantity;
      receiverNoDataTv.setText("请准确填写联系方式");
      receiverAddressTv.setVisibility(View.GONE);
      priceInfoView.setDeliveryFeeVisible(false);
    } else {
      order.totalPrice = order.bidding * order.ticketQuantity + deliveryFee;
      receiverNoDataTv.setText("请准确填写收货地址");
      receiverAddressTv.setVisibility(View.VISIBLE);
      priceInfoView.setDeliveryFeeVisible(true);
    }
    bottomToolView.setPriceText("￥" + StringUtil.getPriceString(order.totalPrice));

    priceInfoView.setOrder(order);
    priceInfoView.setOfferPricePreText("售价");

    // The address for the current mode decides the receiver block; the other mode's address is
    // kept but not shown.
    Address address = info.isFaceType() ? info
            .facetofaceAddress : info.expressAddress;
    // With no address for the chosen mode, the bottom bar is disabled and only the placeholder
    // text is visible.
    if (address == null) {
      bottomToolView.setEnable(false);
      findViewById(R.id.tv_receiver_no_data).setVisibility(View.VISIBLE);
      findViewById(R.id.layout_receiver_with_data).setVisibility(View.GONE);
    } else {
      bottomToolView.setEnable(true);
      findViewById(R.id.tv_receiver_no_data).setVisibility(View.GONE);
      findViewById(R.id.layout_receiver_with_data).setVisibility(View.VISIBLE);
      receiverNameTv.setText(address.receiver + "  " + address.title);
      receiverPhoneTv.setText(address.receiverCellphone);
      // A face-to-face receiver gets an empty address line, which is also hidden above.
      receiverAddressTv.setText(
              address == info.facetofaceAddress ? "" : address.getTotalAddress());
    }
  }

  /**
   * Builds a single product-info section with name, formatted schedule, venue and a seating label
   * chosen from isSequential.
   */
  private void setOrder2View() {
    OrderDetailModel showModel = new OrderDetailModel(R.mipmap.order_detail_info_icon, "商品信息");
    showModel.addItem("名称", order.showName);
    showModel.addItem("场次", CalendarUtil.getCustomTime(order.showSchedule));
    showModel.addItem("场馆", order.venueName);
    showModel.addItem("是否连座", order.isSequential ? "连座" : "不连座");

    orderDetailView.setModel(showModel);
  }

  /**
   * Reads the launch bundle. The order and postTicket must both be present, since the ticket's
   * original and posting prices are copied straight into the order, along with the delivery fee.
   */
  @Override public void initData(Bundle b) {
    order = (Order) b.getSerializable("order");
    postTicket = (Schedule.Ticket) b.getSerializable("postTicket");
    deliveryFee = b.getLong("data", 0);
    postTicketSid = b.getString("postTicketSid");
    order.ticketPrice = postTicket.originalPrice;
    order.bidding = postTicket.postingPrice;
    order.deliveryFee = deliveryFee;
  }

  /**
   * A loading dialog stays up until one of the four request callbacks dismisses it.
   */
  private void doSubmit() {
    final LoadingDialog dialog = new LoadingDialog(DiscoveryOrderActivity.this);
    dialog.show();

    HttpRequest request = new HttpRequest(DiscoveryOrderActivity.this,
            "https://user.ticketapp.example/user-api/postTicket/createOrder") {
      @Override protected void onSuccess(String res) {
        dialog.dismiss();
        // Sets the "hasNewOrder" flag in shared preferences before parsing the response, so it is
        // written even if the later steps fail.
        getSharedPreferences().edit().putBoolean("hasNewOrder", true).commit();
        PayInfoResponse result = JSON.parseObject(res, PayInfoResponse.class);
        notifyTalkingData(result);

        // The pay screen gets the parsed payment data and the per-ticket posting price. This
        // screen then reports RESULT_OK to its caller and closes.
        Intent i = new Intent(mContext, DiscoveryPayActivity.class);
        i.putExtra("data", result.data);
        i.putExtra("price", postTicket.postingPrice);
        startActivity(i);
        setResult(RESULT_OK);
        finish();
      }

      @Override protected void onFailed(BaseResponse response) {
        dialog.dismiss();

        // Shows the server's message with two choices. The cancel path opens MainActivity at
        // position 0 and finishes this screen, while the sure path leaves the user here.
        PFDialog tipDialog =
                new PFDialog(DiscoveryOrderActivity.this, "提示", response.message, "重新购买", "前往约票");
        tipDialog.setSureListener(new PFDialog.SureListener() {
          @Override public void onSureClick(View view) {
          }
        });
        tipDialog.setCancelListener(new PFDialog.CancelListener() {
          @Override public void onCancelClick() {
            Intent i = new Intent(mContext, MainActivity.class);
            i.putExtra("position", 0);
            startActivity(i);
            finish();
          }
        });
        tipDialog.show();
      }

      @Override protected void onError(HttpException e) {
        super.onError(e);
        dialog.dismiss();
      }

      @Override protected void onNetworkDown() {
        super.onNetworkDown();
        dialog.dismiss();
      }
    }
            .addParameter("longitude", "" + getUserApplication().currentLongitude)
            .addParameter("latitude", "" + getUserApplication().currentLatitude)
            .addParameter("postTicketSid", postTicketSid)
            .addParameter("postingPrice", "" + postTicket.postingPrice)
            .addParameter("quantity", "" + order.ticketQuantity)
            .addParameter("isSequential", "" + order.isSequential)
            .addParameter("tradeType", order.tradeType)
            .addParameter("receiverName", order.getCurrentAddress().receiver)
            .addParameter("title", order.getCurrentAddress().title)
            .addParameter("receiverCellphone", order.getCurrentAddress().receiverCellphone)
            .addParameter("deliveryAddressSid", order.getCurrentAddress().sid);

    // Only express orders send a receiverAddress, built by joining province, city, area and street
    // with no separators. Face-to-face orders rely on the receiver name, title, phone and address
    // sid already added.
    if (!order.isFaceType()) {
      request.addParameter("receiverAddress",
              order.getCurrentAddress().province
                      + order.getCurrentAddress().city
                      + order.getCurrentAddress().area
                      + order.getCurrentAddress().address);
    }
    request.post();
  }

  private void notifyTalkingData(PayInfoResponse result) {
  }
}

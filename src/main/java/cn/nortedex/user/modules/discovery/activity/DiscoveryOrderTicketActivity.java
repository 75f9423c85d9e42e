/*
 * Loads the ticket options for one show, lets the user pick a session, a price, a quantity and
 * adjacent or separate seats, then submits a purchase and opens the order screen. On creation it
 * binds views and listeners, then posts the show's sid to the pre-purchase endpoint; the parsed
 * response is kept in result and drives every later step. insertData2View fills the header and
 * builds the two-level session/price selector plus the quantity counter. Selections write
 * chosenTicket, which checkPurchaseCondition and doPurchase read. doPurchase sends the ticket,
 * quantity and seating choice and forwards the confirmed prices to DiscoveryOrderActivity.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.CustomRadioButton;
import cn.nortedex.common.ui.CustomRadioGroup;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.discovery.model.Schedule;
import cn.nortedex.user.modules.discovery.response.DiscoveryTicketResponse;
import cn.nortedex.user.modules.discovery.response.PurchaseResponse;
import cn.nortedex.user.modules.discovery.ui.DiscoveryChooseView;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.ui.choose.model.Choice;
import cn.nortedex.user.ui.choose.view.ChooseView;
import cn.nortedex.user.ui.choose.view.CountView;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the quantity counter's change listener and as the seat-map click listener inside the
 * price selector.
 */
public class DiscoveryOrderTicketActivity extends UserBaseActivity implements CountView.OnChangeListener, ChooseView.OnSeatLocationClickListener {

	/**
	 * onActivityResult does not compare the request code; any RESULT_OK closes this screen.
	 */
	private static final int REQUEST_ORDER = 111;
	private ViewGroup containerLayout;
	private CountView countView;
	/**
	 * Read from the "show" extra in initData; doGetTickets needs its sid, and insertData2View
	 * overwrites its price and seat-location fields with server values.
	 */
	private Show discovery;
	/**
	 * Stays null until the pre-purchase request succeeds; onClick, setChoicesView, doPurchase and
	 * onClickSeatLocation all dereference it.
	 */
	private DiscoveryTicketResponse result;
	/**
	 * Ticket behind the selected price choice; it is null when the selected session has no
	 * tickets, and then the sure button does nothing.
	 */
	private Schedule.Ticket chosenTicket;
	private TextView nameTv, timeTv, venueTv;
	private ImageView coverIv,seatLocationIv;
	private CustomRadioGroup radioGroup;
	/**
	 * Session selector: each Choice's tag holds that session's ticket Choices and its subTag holds
	 * the raw start time.
	 */
	private ChooseView mainChooseView;
	private DiscoveryChooseView subChooseView;

	private CustomRadioButton connectRadioButton, divideRadioButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_order_ticket);
		initView();
		setListener();
		// Runs after initView and setListener because the request callbacks write into those
		// views.
		initActivity();
	}

	@Override
	protected void initActivity() {
		doGetTickets();
	}

	@Override
	protected void initView() {
		initTitle(TitleStyle.LEFT, R.string.title_buy_ticket);
		containerLayout = (ViewGroup) findViewById(R.id.layout_container);
		radioGroup = (CustomRadioGroup) findViewById(R.id.rg_seat);
		connectRadioButton = (CustomRadioButton) findViewById(R.id.rb_seat_connect);
		divideRadioButton = (CustomRadioButton) findViewById(R.id.rb_seat_divide);

		nameTv = (TextView) findViewById(R.id.tv_show_name);
		timeTv = (TextView) findViewById(R.id.tv_show_time);
		venueTv = (TextView) findViewById(R.id.tv_show_venue);
		coverIv = (ImageView) findViewById(R.id.iv_cover);
		seatLocationIv = (ImageView)findViewById(R.id.iv_seat_location);
	}

	@Override
	public void initData(Bundle savedBundle) {
		discovery = (Show) savedBundle.getSerializable("show");
	}

	@Override
	protected void setListener() {
		titleLeftLayout.setOnClickListener(this);
		seatLocationIv.setOnClickListener(this);
		findViewById(R.id.layout_show_detail).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(seatChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// A sold-out show keeps its button but ignores taps.
			if (!result.data.isSoldOut()) {
				checkPurchaseCondition();
			}
			break;
		case R.id.layout_show_detail:
			Intent intent = new Intent(DiscoveryOrderTicketActivity.this, DiscoveryShowDetailActivity.class);
			intent.putExtra("show", discovery);
			startActivity(intent);
			break;
		case R.id.iv_seat_location:
			onClickSeatLocation();
			break;
		}
		// Every click, including those handled above, is also passed to the base class.
		super.onClick(v);
	}

	/**
	 * 设置场次和批次列表
	 */
	private void setChoicesView(List<Choice> choices) {
		mainChooseView = new ChooseView(this, 3, 0, R.mipmap.appointment_choose_time_icon, "选择场次", choices);
		mainChooseView.setOnItemSelectListener(mainChooseListener);
		containerLayout.addView(mainChooseView);
		// Starts with an empty list and is filled below; it reads result, so it can only be built
		// after the response is parsed.
		subChooseView = new DiscoveryChooseView(this, 3, 1, R.mipmap.appointment_choose_price_icon, "商品售价", new ArrayList<Choice>(), result.hasSeatLocation());
		subChooseView.setOnItemSelectListener(subChooseListener);
		subChooseView.setOnSeatLocationClickListener(this);
		containerLayout.addView(subChooseView);
		// The cast to LinearLayout params works only after addView has attached the view to the
		// container; the top margin adds a 10dp gap.
		LinearLayout.LayoutParams subParams = (LinearLayout.LayoutParams) subChooseView.getLayoutParams();
		subParams.setMargins(0, DisplayUtil.dip2px(mContext, 10), 0, 0);
		// Preselects the first session's tickets and its first ticket, since no select event fires
		// for the initial state.
		if (choices != null && choices.size() > 0) {
			List<Choice> subChoices = (List<Choice>) choices.get(0).tag;
			subChooseView.notifyDataSetChanged(subChoices);
			if (subChoices != null && subChoices.size() > 0) {
				chosenTicket = (Schedule.Ticket) subChoices.get(0).tag;
			}
		}
	}

	private ChooseView.OnItemSelectListener mainChooseListener = new ChooseView.OnItemSelectListener() {

		@Override
		public void onItemSelect(int groupId, Choice choice) {
			@SuppressWarnings("unchecked")
			List<Choice> subChoices = (List<Choice>) choice.tag;
			// A session with no tickets calls reset(null), which disables the counter and clears
			// chosenTicket.
			if (subChoices.size() > 0) {
				reset(subChoices.get(0));
			} else {
				reset(null);
			}
			subChooseView.notifyDataSetChanged(subChoices);
		}
	};

	private DiscoveryChooseView.OnItemSelectListener subChooseListener = new DiscoveryChooseView.OnItemSelectListener() {

		@Override
		public void onItemSelect(int groupId, Choice choice) {
			reset(choice);
		}
	};

	private void setCountView() {
		// The counter starts at one ticket.
		countView = new CountView(this, 1, R.mipmap.appointment_choose_buy_number_icon, "购买数量", 1);
		countView.setBackgroundResource(R.color.white);
		countView.setOnChangeListener(this);
		containerLayout.addView(countView);
		LinearLayout.LayoutParams numberParams = (LinearLayout.LayoutParams) countView.getLayoutParams();
		numberParams.setMargins(0, DisplayUtil.dip2px(mContext, 10), 0, 0);
		countView.setCount(1);
		// With one ticket, adjacency is meaningless, so "connected" is disabled and "divided" is
		// forced.
		connectRadioButton.setClickEnable(false);
		divideRadioButton.setChecked(true);
	}

	/**
	 * A null choice disables the counter and the "connected" option; a real choice re-enables the
	 * counter and rechecks "divided", but the current count is left as it was.
	 */
	private void reset(Choice choice) {
		if (choice == null) {
			countView.setCountEnable(false);
			chosenTicket = null;
			connectRadioButton.setClickEnable(false);
		} else {
			countView.setCountEnable(true);
			chosenTicket = (Schedule.Ticket) choice.tag;
			divideRadioButton.setChecked(true);
		}
	}

	@Override
	public void onChanged(int groupId, int number) {
		// Only counts 1 and 2 change the seating: stepping 1→2 checks "connected" and enables it,
		// 2→1 forces "divided", and moving from 2 to 3 keeps whatever the user picked.
		if (number == 1) {
			divideRadioButton.setChecked(true);
			connectRadioButton.setClickEnable(false);
		} else if (number == 2) {
			connectRadioButton.setChecked(true);
			connectRadioButton.setClickEnable(true);
		}
	}

	private void doGetTickets() {
		// 进入加载框
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		// 开始请求
		new HttpRequest(DiscoveryOrderTicketActivity.this, "http://user.tickets.example/user-api/postTicket/prePurchase") {
			@Override
			protected void onSuccess(String res) {
				loadingDialog.dismiss();
				LogUtil.log("discovery res = " + res);
				result = JSON.parseObject(res, DiscoveryTicketResponse.class);
				insertData2View(result);
			}

			@Override
			protected void onFailed(BaseResponse response) {
				loadingDialog.dismiss();
				setErrorContentView(BaseActivity.ErrorType.failed, response.message);
			}

			@Override
			protected void onError(HttpException e) {
				loadingDialog.dismiss();
				setErrorContentView(BaseActivity.ErrorType.network);
			}
			@Override
			protected void onNetworkDown() {
				loadingDialog.dismiss();
				setErrorContentView(BaseActivity.ErrorType.network);
			}

			@Override
			protected void onFrozen(BaseResponse response) {
				loadingDialog.dismiss();
				setErrorContentView( BaseActivity.ErrorType.frozen, response.message);
			}
		}.addParameter("showSid", discovery.sid)
		 .post();
	}

	private void insertData2View(DiscoveryTicketResponse result) {
		// 显示底部按钮点击栏
		setVisibility(R.id.btn_sure, View.VISIBLE);
		// 将最低标准价和最低代入值从result中取出并保存到discovery对象中
		discovery.minPrice = result.data.minPrice;
		// These copies let StringUtil build the bottom statement from discovery alone.
		discovery.minPostingPrice = result.data.minPostingPrice;
		discovery.seatLocation = result.data.seatLocation;
		// The seat-map icon appears only when the show has a seat picture.
		if(discovery.hasSeatLocationPic()){
			seatLocationIv.setVisibility(View.VISIBLE);
		}

		nameTv.setText(result.data.showName);
		timeTv.setText(result.data.getRangeTime());
		venueTv.setText(result.data.venueName);
		// The cover field is a relative path appended to the API base.
		new ImageLoaderUtil<>(this).display("http://user.tickets.example/user-api/" + result.data.cover, coverIv, ImageLoaderUtil.LoadType.nortedexType);

		TextView bottomStatementText = (TextView) findViewById(R.id.tv_bottom_statement);
		bottomStatementText.setText(StringUtil.getSpannableStringOfDiscovery(discovery));
		// With no sessions, the selectors and counter are never created, so countView stays null
		// and the seating, tip and sure button are hidden.
		if (!result.data.scheduleList.isEmpty()) {
			setChoicesView(getChoicesFromSchedules(result.data.scheduleList));
			setCountView();
		} else {
			findViewById(R.id.layout_seat).setVisibility(View.GONE);
			findViewById(R.id.tv_buy_tip).setVisibility(View.GONE);
			findViewById(R.id.btn_sure).setVisibility(View.GONE);
		}
		// A sold-out show still shows the selectors but relabels the button and shows the sold-out
		// mark.
		if (result.data.isSoldOut()) {
			((Button) findViewById(R.id.btn_sure)).setText("已售完");
			findViewById(R.id.iv_sold_out).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.layout_cover).setVisibility(View.GONE);
	}

	/**
	 * One Choice per session: showText is the formatted time, tag the ticket Choices, and subTag
	 * the raw start time that later becomes the order's schedule.
	 */
	private List<Choice> getChoicesFromSchedules(List<Schedule> schedules) {
		List<Choice> choices = new ArrayList<Choice>();
		for (Schedule schedule : schedules) {
			Choice choice = new Choice();
			choice.showText = CalendarUtil.getNewLineTime(schedule.startDatetime);
			choice.tag = getChoicesFromTickets(schedule.ticketList);
			choice.subTag = schedule.startDatetime;
			choices.add(choice);
		}
		return choices;
	}

	private List<Choice> getChoicesFromTickets(List<Schedule.Ticket> tickets) {
		List<Choice> choices = new ArrayList<Choice>();
		for (Schedule.Ticket ticket : tickets) {
			Choice choice = new Choice();
			// Packs three fields joined by "&": prices formatted as "80" and "100" with priceText
			// "A区" give "80&100&A区".
			choice.showText = StringUtil.getPriceString(ticket.postingPrice) + "&" + StringUtil.getPriceString(ticket.originalPrice) + "&"
					+ ticket.priceText;
			choice.tag = ticket;
			choices.add(choice);
		}
		return choices;
	}

	private void checkPurchaseCondition() {
		// Checks in order: ticket, seating choice, login; with no ticket chosen it returns
		// silently.
		if (chosenTicket != null) {
			if (radioGroup.getCurrentButton() != null) {
				if (new UserInfo(this).isLogin()) {
					doPurchase();
				} else {
					startLoginActivity();
				}
			} else {
				ToastUtil.showToast(mContext, "请选择是否连座");
			}
		}
	}

	private void doPurchase() {
		new HttpRequest(DiscoveryOrderTicketActivity.this, "http://user.tickets.example/user-api/postTicket/purchase") {
			@Override
			protected void onSuccess(String res) {
				PurchaseResponse purchaseResult = JSON.parseObject(res, PurchaseResponse.class);
				Order order = new Order();
				// The order has no sid yet; DiscoveryOrderActivity receives the server's
				// postTicketSid as a separate extra.
				order.sid = "";
				order.showName = result.data.showName;
				order.showSchedule = mainChooseView.getCurrentChoice().subTag.toString();
				order.venueName = result.data.venueName;
				order.isSequential = radioGroup.getCurrentButtonId() == R.id.rb_seat_connect;
				order.ticketQuantity = countView.getCount();
				order.facetofaceAddress = purchaseResult.data.facetofaceAddress;
				order.expressAddress = purchaseResult.data.expressAddress;
				Intent intent = new Intent(mContext, DiscoveryOrderActivity.class);
				// Overwrites the chosen ticket's prices with the server-confirmed ones before
				// passing it on.
				chosenTicket.originalPrice = purchaseResult.data.standardPrice;
				chosenTicket.postingPrice = purchaseResult.data.postingPrice;
				intent.putExtra("order", order);
				intent.putExtra("postTicket", chosenTicket);
				// The "data" extra carries the delivery fee.
				intent.putExtra("data", purchaseResult.data.deliveryFee);
				intent.putExtra("postTicketSid", purchaseResult.data.postTicketSid);
				startActivityForResult(intent, REQUEST_ORDER);
			}

			@Override
			protected void onFailed(BaseResponse response) {
				// Any failure is reported as out of stock; "re-buy" leaves the user on this
				// screen, while the other button opens MainActivity at position 0 and closes this
				// one.
				PFDialog dialog = new PFDialog(DiscoveryOrderTicketActivity.this, "提示",
						"您选择的商品暂无库存，请更改场次、价格、数量后重新购买，或使用约票功能。", "重新购买", "前往约票");
				dialog.setSureListener(new PFDialog.SureListener() {
					@Override
					public void onSureClick(View view) {

					}
				});
				dialog.setCancelListener(new PFDialog.CancelListener() {
					@Override
					public void onCancelClick() {
						Intent intent = new Intent(mContext, MainActivity.class);
						intent.putExtra("position", 0);
						startActivity(intent);
						finish();
					}
				});
				dialog.show();
			}
		}.addParameter("ticketSid", chosenTicket.ticketSid).addParameter("quantity", countView.getCount() + "")
				.addParameter("isSequential", (radioGroup.getCurrentButtonId() == R.id.rb_seat_connect) + "").post();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A completed order passes RESULT_OK up and closes this screen as well.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * radiogroup 选中改变的listener
	 */
	private CustomRadioGroup.IOnCheckChangedListener seatChangeListener = new CustomRadioGroup.IOnCheckChangedListener() {

		@Override
		public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
			// 购买数量不可用时，取消两个选项的选中状态
			if (countView != null && !countView.isCountEnable()) {
				connectRadioButton.setChecked(false);
				divideRadioButton.setChecked(false);
			}
		}
	};

	@Override
	public void onClickSeatLocation() {
		// Opens the seat-map picture from the pre-purchase response.
		showPicture(result.data.seatLocation);
	}
}

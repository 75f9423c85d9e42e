/*
 * Shows an order's status history as a timeline list and, below it, an action bar whose buttons
 * depend on flags on the order. The list starts from the order's orderStatusArray; each resume and
 * each pull-to-refresh calls the inherited doGetData, and refreshView puts the reloaded order's
 * statuses into the adapter and recomputes the bar. Each button either opens a confirm dialog and
 * then starts another order screen, or posts the order's sid to a server endpoint and calls
 * refreshWithLoading on success. Every action first sets RESULT_OK on the host activity.
 */
package cn.nortedex.user.modules.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.ui.dialog.PFDialog.SureListener;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Order.OrderStatus;
import cn.nortedex.user.modules.order.activity.AppealActivity;
import cn.nortedex.user.modules.order.activity.CommentActivity;
import cn.nortedex.user.modules.order.activity.EntryRefundActivity;
import cn.nortedex.user.modules.order.activity.OrderDetailActivity;
import cn.nortedex.user.modules.order.ui.OrderTextView;
import cn.nortedex.user.util.CPResourceUtil;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;
import zrc.widget.ZrcListView.OnStartListener;

public class OrderStatusFragment extends BaseOrderFragment {
	/**
	 * Holds the OrderStatus rows; refreshView swaps in new data through its refresh method rather
	 * than building a new adapter.
	 */
	private ListAdapter adapter;

	/**
	 * Container of the action bar; stays GONE until setBottomButtonStatus finds at least one
	 * action to offer.
	 */
	private View bottomView;
	/**
	 * Replaced each time an action opens a dialog, so only the most recently shown dialog is
	 * referenced.
	 */
	private PFDialog csDialog;
	private ImageView redFaceIv;
	private Button appealBtn, drawBackBtn, receiveBtn, commentBtn, closeAppealBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_order_status, null);
		// initView must run before setListener: setListener uses the buttons that initBottomView
		// looks up, and would fail on null buttons if the order were swapped.
		initView();
		setListener();
		return mView;

	}

	@Override
	protected void initView() {
		super.initView();
		zrcListView = (ZrcListView) mView.findViewById(R.id.zrclistview_of_order_status);
		initZrcListView();
		initBottomView();
		// An order without a status list gets an empty list, so the adapter never holds null.
		List<OrderStatus> dataSource = getOrder().orderStatusArray;
		if (dataSource == null) {
			dataSource = new ArrayList<OrderStatus>();
		}
		adapter = new ListAdapter<OrderStatus>(getOrderDetailActivity(), dataSource,
				R.layout.fragment_order_status_item_view) {

			@Override
			protected void setItem(View convertView, OrderStatus data, int position) {
				Cell cell = getStatusCell(data);
				LinearLayout llOtherInfo = ViewHolder.get(convertView, R.id.ll_other_info);
				llOtherInfo.setBackgroundResource(R.mipmap.order_status_cell);
				ImageView IvCurrentStatus =  ViewHolder.get(convertView, R.id.iv_current_status);
				// The icon is a mipmap id resolved at runtime from the status's iconName.
				IvCurrentStatus.setBackgroundResource(cell.icon);
				TextView tvCurrentStatus = ViewHolder.get(convertView, R.id.tv_current_status);
				tvCurrentStatus.setText(cell.state);
				TextView tvCurrentStatusTime = ViewHolder.get(convertView, R.id.tv_current_status_time);
				tvCurrentStatusTime.setText(CalendarUtil.getOrderStatusTime(data.operateDatetime));
				OrderTextView otvRemarkInfo = ViewHolder.get(convertView, R.id.otv_remark_info);
				otvRemarkInfo.setText(cell.content);
				View topLine = ViewHolder.get(convertView, R.id.top_line);
				View bottomLine = ViewHolder.get(convertView, R.id.buttom_line);
				// The first entry hides its upper connector and the last hides its lower one, so
				// the timeline line stops at both ends of the list.
				topLine.setVisibility(data.isBegin ? View.INVISIBLE : View.VISIBLE);
				bottomLine.setVisibility(data.isEnd ? View.INVISIBLE : View.VISIBLE);
			}
		};
		zrcListView.setAdapter(adapter);
	}

	private void initBottomView() {
		bottomView = findViewById(R.id.include_bottom_view);
		// Hidden here so the bar never shows before refreshView has checked the order's flags.
		bottomView.setVisibility(View.GONE);
		redFaceIv = (ImageView) findViewById(R.id.oiv_red_face);
		appealBtn = (Button) findViewById(R.id.btn_appeal);
		drawBackBtn = (Button) findViewById(R.id.btn_draw_back);
		receiveBtn = (Button) findViewById(R.id.btn_receive);
		commentBtn = (Button) findViewById(R.id.btn_comment);
		closeAppealBtn = (Button) findViewById(R.id.btn_close_appeal);
	}

	private void initZrcListView() {
		// 设置下拉刷新样式
		SimpleHeader header = new SimpleHeader(mContext);
		// Colours are ARGB ints; 0xff is the opaque alpha byte.
		header.setTextColor(0xff666666);
		header.setCircleColor(0xffe04e44);
		zrcListView.setHeadable(header);

		// 设置加载更多样式
		SimpleFooter footer = new SimpleFooter(mContext);
		footer.setCircleColor(0xffe04e44);
		zrcListView.setFootable(footer);

		// 下拉刷新事件监听
		zrcListView.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				// Pull-to-refresh reloads through the same doGetData path as onResume.
				refresh();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, which also runs after returning from the appeal, refund or
		// comment screens these buttons start.
		doGetData();
	}

	public void refresh() {
		doGetData();
	}

	@Override
	protected void setListener() {
		appealBtn.setOnClickListener(bottomClickListener);
		drawBackBtn.setOnClickListener(bottomClickListener);
		receiveBtn.setOnClickListener(bottomClickListener);
		commentBtn.setOnClickListener(bottomClickListener);
		closeAppealBtn.setOnClickListener(bottomClickListener);

	}

	private View.OnClickListener bottomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// All five bar buttons share this listener and are told apart by view id; any other id
			// does nothing.
			switch (view.getId()) {
			case R.id.btn_appeal:
				toAppeal();
				break;
			case R.id.btn_draw_back:
				toDrawBack();
				break;
			case R.id.btn_receive:
				toReceive();
				break;
			case R.id.btn_comment:
				toComment();
				break;
			case R.id.btn_close_appeal:
				toCloseAppeal();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void refreshView() {
		OrderDetailActivity activity = getOrderDetailActivity();
		Order order = activity.getOrder();

		// The list is updated first; the bar is then recomputed, and it is shown only when the
		// order has at least one status.
		adapter.refresh(order.orderStatusArray);
		// A reloaded order may carry no status list, as in initView; the bar then stays hidden.
		if (order.orderStatusArray == null || order.orderStatusArray.size() == 0) {
			bottomView.setVisibility(View.GONE);
		} else {
			setBottomButtonStatus(order);
		}

	}

	/**
	 * Text and icon for one timeline row; getStatusCell overwrites all three defaults from the
	 * OrderStatus.
	 */
	public class Cell {
		public String state = "";
		public String content = "";
		public int icon = R.mipmap.order_status_appeal_applying;
	}

	private Cell getStatusCell(OrderStatus orderStatus) {
		Cell model = new Cell();
		// Uses the inherited activity field as the context for resolving the icon name.
		model.icon = CPResourceUtil.getMipmapId(activity, orderStatus.iconName);
		model.state = orderStatus.state1;
		model.content = orderStatus.stateDesp;
		return model;
	}

	private void setBottomButtonStatus(Order order) {
		try {
			// shouldAllButtonGone takes priority: when it is true, none of the per-action flags
			// are read.
			if (order.shouldAllButtonGone()) {
				bottomView.setVisibility(View.GONE);
			} else {
				// Each control follows its own flag independently, so several actions can show at
				// once. For example, enableOfReceiving and enableOfEvaluating both true shows both
				// buttons.
				redFaceIv.setVisibility(order.enableOfSmile ? View.VISIBLE : View.GONE);
				appealBtn.setVisibility(order.enableOfAppealing ? View.VISIBLE : View.GONE);
				drawBackBtn.setVisibility(order.enableOfApplyingDrawback ? View.VISIBLE : View.GONE);
				receiveBtn.setVisibility(order.enableOfReceiving ? View.VISIBLE : View.GONE);
				commentBtn.setVisibility(order.enableOfEvaluating ? View.VISIBLE : View.GONE);
				closeAppealBtn.setVisibility(order.enableOfCloseAppealing ? View.VISIBLE : View.GONE);
				bottomView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toAppeal() {
		csDialog = new PFDialog(activity, "确定申诉", "每个订单只可以发起一次申诉，请慎重对待", "申诉");
		csDialog.setSureListener(new SureListener() {
			@Override
			public void onSureClick(View v) {
				// Set before the next screen starts, so whoever opened this order screen receives
				// RESULT_OK once it finishes.
				activity.setResult(Activity.RESULT_OK);
				Intent intent = new Intent(activity, AppealActivity.class);
				intent.putExtra("order", getOrder());
				startActivity(intent);
			}
		});
		csDialog.show();
	}

	private void toDrawBack() {
		csDialog = new PFDialog(activity, "确定申请退款？", "", "确定");
		csDialog.setSureListener(new SureListener() {
			@Override
			public void onSureClick(View v) {

				activity.setResult(Activity.RESULT_OK);
				Intent intent = new Intent(activity, EntryRefundActivity.class);
				intent.putExtra("order", getOrder());
				startActivity(intent);
			}
		});
		csDialog.show();
	}

	private void toReceive() {
		// The dialog title is built by getReceiveContent from the order's name and delivery type.
		csDialog = new PFDialog(activity, getReceiveContent(getOrder()), "", "确认收货");
		csDialog.setSureListener(new SureListener() {
			@Override
			public void onSureClick(View v) {

				// Posts only the order's sid; nothing happens on the screen unless onSuccess runs.
				new HttpRequest(activity, "https://user.ticketshop.example/user-api/order/confirmReceived") {

					@Override
					protected void onSuccess(String res) {
						activity.setResult(Activity.RESULT_OK);
						// After a successful confirmation the order is reloaded, so the timeline
						// and the bar reflect the new state.
						refreshWithLoading();
					}
				}.addParameter("orderSid", getOrder().sid).post();
			}
		});
		csDialog.show();
	}

	private void toComment() {
		// Unlike the other actions, commenting opens its screen directly, with no confirm dialog,
		// and uses request code 1004.
		activity.setResult(Activity.RESULT_OK);
		Intent evaluateIntent = new Intent(activity, CommentActivity.class);
		evaluateIntent.putExtra("order", getOrder());
		startActivityForResult(evaluateIntent, 1004);
	}

	private void toCloseAppeal() {
		csDialog = new PFDialog(activity, "关闭申诉", "", "关闭", View.VISIBLE);
		csDialog.setSureListener(new SureListener() {
			@Override
			public void onSureClick(View v) {

				// Same flow as confirming receipt: the request posts the order sid, and on success
				// the result is set and the order reloaded.
				new HttpRequest(activity, "https://user.ticketshop.example/user-api/order/closeAppealing") {

					@Override
					protected void onSuccess(String res) {
						activity.setResult(Activity.RESULT_OK);
						refreshWithLoading();
					}
				}.addParameter("orderSid", getOrder().sid).post();
			}
		});
		csDialog.show();
	}

	private String getReceiveContent(Order order) {

		// The order's showName is embedded, and the closing sentence depends on isFaceType:
		// face-to-face orders get the handover wording, all others the shipped wording.
		return "您的订单(" + order.showName + ")"
				+ (order.isFaceType() ? "卖家已备货，面交后请确认收货。" : "已发货，请确认收货。");
	}
}

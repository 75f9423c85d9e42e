/*
 * Lets a signed-in user ask for tickets to a live show. It loads the show's sessions by its sid
 * and builds a session picker, a ticket picker tied to the chosen session, a quantity counter and
 * a remark field. Confirming posts an enquiry and, on success, opens LiveRadarActivity with the
 * chosen ticket. The pickers and the confirm handler share chosenTicket, countView and remarkEt.
 * The count and remark views exist only after a non-empty schedule list has loaded.
 */
package cn.nortedex.user.modules.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.appointment.activity.ShowDetailActivity;
import cn.nortedex.user.modules.discovery.model.Schedule;
import cn.nortedex.user.modules.live.response.LiveDetailResponse;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.ui.UserEditText;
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
 * Implements the seat-location listener so the ticket picker can report taps on its seat map to
 * onClickSeatLocation.
 */
public class LiveOrderTicketActivity extends UserBaseActivity implements ChooseView.OnSeatLocationClickListener {

  /**
   * addChoicesView sets this to the first ticket of the first session, and reset replaces it
   * afterwards; it is null when the selected session has no tickets.
   */
  private Schedule.Ticket chosenTicket; // 已选择场次票种
  /**
   * Holds the ticket choices of whichever session is selected; notifyDataSetChanged refills it on
   * every session change.
   */
  private ChooseView subChooseView;
  private CountView countView;
  private Show show;
  /**
   * Seat map reference taken from the detail response; it is shown only when StringUtil.isNull
   * rejects it as empty.
   */
  private String seatLocation;
  private UserEditText remarkEt;
  private ViewGroup containerLayout;

  /**
   * Each session Choice carries its ticket Choice list in tag, so selecting a session preselects
   * that session's first ticket. For example, a session with two tickets sets chosenTicket to the
   * first and enables the counter, while a session with none clears it and disables the counter.
   */
  private ChooseView.OnItemSelectListener mainChooseListener = new ChooseView.OnItemSelectListener() {
    @Override
    public void onItemSelect(int position, Choice choice) {
      // The unchecked cast holds because getChoicesFromSchedules stores a List<Choice> in every
      // session's tag.
      List<Choice> temp = (List<Choice>) choice.tag;
      if (temp.size() > 0)
        reset(temp.get(0));
      else
        reset(null);
      subChooseView.notifyDataSetChanged(temp);
    }
  };

  private ChooseView.OnItemSelectListener subChooseListener = new ChooseView.OnItemSelectListener() {
    @Override
    public void onItemSelect(int position, Choice choice) {
      reset(choice);
    }
  };

  /**
   * initView must set the content view before setListener looks up views by id, and initActivity
   * then starts the network load.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    setListener();
    initActivity();
  }

  @Override protected void initActivity() {
    doGetScheduleInfo();
  }

  @Override protected void initView() {
    setContentView(R.layout.activity_live_order_ticket);
    initTitle(TitleStyle.LEFT, "现场求票");
  }

  @Override protected void setListener() {
    titleLeftLayout.setOnClickListener(this);
    findViewById(R.id.layout_show_head).setOnClickListener(this);
    findViewById(R.id.btn_sure).setOnClickListener(this);
    // Touching the scroll area hides the keyboard and drops focus from the remark field; returning
    // false lets the scroll still handle the touch.
    findViewById(R.id.scrollview).setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        hideKeybord();
        // remarkEt is created only after the schedules load, so touches made earlier skip it.
        if(remarkEt != null) {
          remarkEt.clearFocus();
        }
        return false;
      }
    });
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layout_show_head: {
        Intent intent = new Intent(mContext, ShowDetailActivity.class);
        intent.putExtra("show", show);
        startActivity(intent);
        break;
      }
      case R.id.btn_sure: {
        UserInfo userInfo = new UserInfo(this);
        // Only a logged-in user can send an enquiry; anyone else is sent to the login screen.
        if (userInfo.isLogin()) {
          doOrderTicket();
        }
        else {
          startLoginActivity();
        }
        break;
      }
      default:
        break;
    }
    // Every click also reaches the base class, including titleLeftLayout clicks, which the switch
    // has no case for.
    super.onClick(v);
  }

  /**
   * Reads the serializable "show" extra, whose sid and name are later used by both requests.
   */
  @Override public void initData(Bundle bundle) {
    show = (Show) bundle.getSerializable("show");
  }

  /**
   * Each outcome dismisses the loading dialog. Success parses the JSON into LiveDetailResponse and
   * fills the screen, and each failure kind replaces the content with a matching error view.
   */
  private void doGetScheduleInfo() {
    final LoadingDialog dialog = new LoadingDialog(this);
    dialog.show();
    new HttpRequest(this, "http://api.example/user-api/show/viewForLive") {

      @Override protected void onSuccess(String content) {
        dialog.dismiss();
        LogUtil.log("PFLOG", "live detail = " + content);
        LiveDetailResponse liveDetailResponse = JSON.parseObject(content, LiveDetailResponse.class);
        insertData2View(liveDetailResponse);
      }

      @Override protected void onFailed(BaseResponse baseResponse) {
        dialog.dismiss();
        setErrorContentView(BaseActivity.ErrorType.failed, baseResponse.message);
      }

      @Override protected void onError(HttpException e) {
        dialog.dismiss();
        setErrorContentView(BaseActivity.ErrorType.service);
      }

      @Override protected void onNetworkDown() {
        dialog.dismiss();
        setErrorContentView(BaseActivity.ErrorType.network);
      }

    }.addParameter("showSid", show.sid).post();
  }

  private void insertData2View(LiveDetailResponse liveDetailResponse) {
    // The button is made visible first because insertContainer hides it again when there are no
    // schedules.
    findViewById(R.id.btn_sure).setVisibility(View.VISIBLE);
    insertHeader(liveDetailResponse);
    insertContainer(liveDetailResponse);
  }

  private void insertHeader(LiveDetailResponse liveDetailResponse) {
    ImageView coverIv = (ImageView) findViewById(R.id.iv_cover);
    TextView nameTv = (TextView) findViewById(R.id.tv_event_title);
    TextView timeTv = (TextView) findViewById(R.id.tv_event_time);
    TextView venueTv = (TextView) findViewById(R.id.tv_event_place);
    TextView priceTv = (TextView) findViewById(R.id.tv_start_price);
    TextView priceTailTv = (TextView) findViewById(R.id.tv_start_price_tail);

    nameTv.setText(liveDetailResponse.data.name);
    timeTv.setText(liveDetailResponse.data.getRangeTime());
    venueTv.setText(liveDetailResponse.data.venueName);
    // The cover path from the response is appended to the API base address.
    new ImageLoaderUtil<ImageView>(LiveOrderTicketActivity.this).display("http://api.example/user-api/" + liveDetailResponse.data.cover, coverIv, ImageLoaderUtil.LoadType.nortedexType);

    // A negative minPrice means there is no price and only the fallback text is shown. Zero still
    // counts as a price here.
    if (liveDetailResponse.data.minPrice >= 0) {
      priceTv.setText("￥" + StringUtil.getPriceString(liveDetailResponse.data.minPrice));
      priceTailTv.setText("起");
    }
    else {
      priceTv.setText("");
      priceTailTv.setText("暂无价格");
    }
    findViewById(R.id.layout_show_head).setVisibility(View.VISIBLE);
  }

  private void insertContainer(LiveDetailResponse liveDetailResponse) {
    containerLayout = (ViewGroup) findViewById(R.id.layout_container);
    // With no schedules, the pickers, counter and remark field are never created.
    if(!liveDetailResponse.data.scheduleList.isEmpty()) {
      seatLocation = liveDetailResponse.data.seatLocation;
      addChoicesView(getChoicesFromSchedules(liveDetailResponse.data.scheduleList), liveDetailResponse.data.hasSeatLocation());
      addCountView();
      addRemarkView();
    }
    else {
      findViewById(R.id.btn_sure).setVisibility(View.GONE);
    }
  }

  private void addChoicesView(List<Choice> mainTempChoices, boolean hasSeatLocation) {
    ChooseView mainChooseView = new ChooseView(LiveOrderTicketActivity.this, 3, 0, R.mipmap.appointment_choose_time_icon, "选择场次", mainTempChoices);
    mainChooseView.setOnItemSelectListener(mainChooseListener);
    containerLayout.addView(mainChooseView);

    // The ticket picker starts empty and receives the seat-location flag, so it can offer the seat
    // map.
    subChooseView = new ChooseView(LiveOrderTicketActivity.this, 3, 1, R.mipmap.appointment_choose_price_icon, "商品原价", new ArrayList<Choice>(), hasSeatLocation);
    subChooseView.setOnItemSelectListener(subChooseListener);
    subChooseView.setOnSeatLocationClickListener(this);
    containerLayout.addView(subChooseView);
    ((LinearLayout.LayoutParams) subChooseView.getLayoutParams()).setMargins(0, DisplayUtil.dip2px(mContext, 10), 0, 0);

    // Preselects the first session's tickets. chosenTicket is assigned directly here rather than
    // through reset, because countView is built only afterwards by addCountView.
    if (mainTempChoices != null && mainTempChoices.size() > 0) {
      List<Choice> subChoices = (List<Choice>) mainTempChoices.get(0).tag;
      subChooseView.notifyDataSetChanged(subChoices);
      if (subChoices != null && subChoices.size() > 0) {
        chosenTicket = (Schedule.Ticket) subChoices.get(0).tag;
      }
    }
  }

  private void addCountView() {
    // The counter starts at one, and setCount(1) sets that value explicitly after layout.
    countView = new CountView(LiveOrderTicketActivity.this, 1, R.mipmap.appointment_choose_buy_number_icon, "购买数量", 1);
    countView.setBackgroundResource(R.color.white);
    containerLayout.addView(countView);
    LinearLayout.LayoutParams numberParams = (LinearLayout.LayoutParams) countView.getLayoutParams();
    numberParams.setMargins(0, DisplayUtil.dip2px(mContext, 10), 0, 0);
    countView.setCount(1);
  }

  private void addRemarkView() {
    // Inflated without a parent, so the layout params come from addView and are then cast to
    // LinearLayout.LayoutParams.
    View view = LayoutInflater.from(this).inflate(R.layout.layout_remark_view, null);
    remarkEt = (UserEditText) view.findViewById(R.id.edit_remark);
    containerLayout.addView(view);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
    params.setMargins(0, DisplayUtil.dip2px(mContext, 10), 0, 0);
    remarkEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus, whether from a scroll touch or otherwise, hides the keyboard.
        if(!hasFocus) {
          hideKeybord();
        }
      }
    });
  }

  /**
   * Turns each session into a Choice. showText is the formatted start time, tag is the session's
   * ticket choices, and subTag is the raw start time.
   */
  private List<Choice> getChoicesFromSchedules(List<Schedule> schedules) {
    List<Choice> tempChoices = new ArrayList<>();
    for (Schedule schedule : schedules) {
      Choice choice = new Choice();
      choice.showText = CalendarUtil.getNewLineTime(schedule.startDatetime);
      choice.tag = getChoicesFromTickets(schedule.ticketList);
      choice.subTag = schedule.startDatetime;
      tempChoices.add(choice);
    }
    return tempChoices;
  }

  private List<Choice> getChoicesFromTickets(List<Schedule.Ticket> tickets) {
    List<Choice> tempChoices = new ArrayList<>();
    for (Schedule.Ticket ticket : tickets) {
      Choice choice = new Choice();
      // The label is the original price, with priceText on a second line when showPriceText allows
      // it. For example, a ticket whose price formats as "180" and whose priceText is "VIP" reads
      // "180\nVIP".
      choice.showText = StringUtil.getPriceString(ticket.originalPrice) + (ticket.showPriceText() ? "\n" + ticket.priceText : "");
      choice.tag = ticket;
      tempChoices.add(choice);
    }
    return tempChoices;
  }

  /**
   * A null choice disables the counter and clears the ticket, so doOrderTicket then sends nothing.
   */
  private void reset(Choice subChoice) {
    if (subChoice == null) {
      countView.setCountEnable(false);
      chosenTicket = null;
    }
    else {
      countView.setCountEnable(true);
      chosenTicket = (Schedule.Ticket) subChoice.tag;
    }
  }

  @Override public void onClickSeatLocation() {
    if(!StringUtil.isNull(seatLocation)) {
      showPicture(seatLocation);
    }
  }

  /**
   * Posts the ticket sid, quantity, current coordinates, trimmed remark and a fixed orderType, all
   * read at call time.
   */
  private void doOrderTicket() {
    // A session without tickets leaves nothing to ask for.
    if (chosenTicket == null) {
      return;
    }
    final LoadingDialog dialog = new LoadingDialog(this);
    dialog.show();
    new HttpRequest(this, "http://api.example/user-api/order/enquiry") {

      @Override protected void onSuccess(String content) {
        dialog.dismiss();
        // The show name is copied onto the ticket before it goes into the intent, so the next
        // screen receives it.
        chosenTicket.showName = show.name;
        Intent intent = new Intent(LiveOrderTicketActivity.this, LiveRadarActivity.class);
        intent.putExtra("ticket", chosenTicket);
        // The quantity travels under the key "position".
        intent.putExtra("position", countView.getCount());
        intent.putExtra("message", remarkEt.getText().toString().trim());
        startActivity(intent);
        // Finishing removes this form from the back stack once the enquiry succeeds.
        finish();
      }

      @Override protected void onFailed(BaseResponse baseResponse) {
        dialog.dismiss();
        // The server's message appears in a dialog and the form stays open for another try.
        new PFDialog(LiveOrderTicketActivity.this, baseResponse.message, "", "确定", View.GONE).show();
      }

      @Override protected void onError(HttpException e) {
        // The base handling runs first, then the loading dialog is dismissed; the same order holds
        // for network-down and null results.
        super.onError(e);
        dialog.dismiss();
      }

      @Override protected void onNetworkDown() {
        super.onNetworkDown();
        dialog.dismiss();
      }

      @Override protected void onNullResult() {
        super.onNullResult();
        dialog.dismiss();
      }

    }.addParameter("ticketSid", chosenTicket.ticketSid)
        .addParameter("ticketQuantity", "" + countView.getCount())
        .addParameter("longitude", "" + getUserApplication().currentLongitude)
        .addParameter("latitude", "" + getUserApplication().currentLatitude)
        .addParameter("userLeaveMessage", remarkEt.getText().toString().trim())
        .addParameter("orderType", "2")
        .post();
  }

}

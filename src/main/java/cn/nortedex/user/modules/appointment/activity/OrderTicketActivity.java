/*
 * Ticket-ordering screen for one show. initData keeps the Show passed in as "show" and its sid.
 * initActivity then calls doGetPriceInfo, which posts that sid, replaces show with the server's
 * copy, fills the header and builds the choice views in refresh. A schedule list feeds a ticket
 * list, whose selection goes through reset into chosenTicket. A slider opens either a price
 * dialog, which leads to a request with a markup, or an enquiry dialog. Both paths require login
 * and an opened city, and show a loading dialog for 500 ms before sending. While that dialog
 * shows, back is ignored; while sliding or while either dialog is up, touches are swallowed.
 */
package cn.nortedex.user.modules.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.appointment.dialog.OrderTicketDialog;
import cn.nortedex.user.modules.appointment.dialog.PriceDialog;
import cn.nortedex.user.modules.appointment.response.OrderTicketResponse;
import cn.nortedex.user.modules.appointment.response.ShowDetailResponse;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.main.model.ShowSchedule;
import cn.nortedex.user.modules.main.model.Ticket;
import cn.nortedex.user.ui.UserEditText;
import cn.nortedex.user.ui.choose.model.Choice;
import cn.nortedex.user.ui.choose.view.ChooseView;
import cn.nortedex.user.ui.choose.view.CountView;
import cn.nortedex.user.ui.choose.view.SlideModeView;
import cn.nortedex.user.ui.dialog.OrderTicketLoadingDialog;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Content: 票下单
 */
public class OrderTicketActivity extends UserBaseActivity implements ChooseView.OnItemSelectListener, CountView.OnChangeListener,
        ChooseView.OnSeatLocationClickListener {

    /**
     * Starts as the show passed in, then is replaced by the data in the price-info response.
     */
    private Show show;
    /**
     * Kept from the passed-in show so onClick can restore a missing sid on the server's copy.
     */
    private String showSid;

    /**
     * Created anew for each request by toAppointment or toEnquiry and dismissed in that request's
     * callbacks; onBackPressed checks it.
     */
    private OrderTicketLoadingDialog orderTicketLoadingDialog;

    private View detailView;
    private ViewGroup containerLayout;

    /**
     * The count, price, slide and remark views are created in refresh only when the show has at
     * least one schedule, and stay null otherwise; that is why reset and the touch handlers check
     * for null.
     */
    private CountView numberCountView;
    private ChooseView subChooseView;
    private SlideModeView slideModeView;
    private ViewGroup slideContainerLayout;
    private UserEditText remarkEt;

    /**
     * Set by reset to the selected ticket, or null when the selected schedule has no tickets;
     * reset hides the slider in that case, so the dialogs that read it cannot be reached.
     */
    private Ticket chosenTicket;
    /**
     * Reset to 1 on every new selection and updated by the count view through onChanged.
     */
    private int ticketNumber = 1;
    /**
     * Price chosen in the price dialog. doAppointment sends it minus the ticket price as the
     * markup; for example, 35000 chosen for a 30000 ticket sends 5000.
     */
    private long changePrice;

    /**
     * Both dialog fields are kept so a second dialog is not opened while one shows, and so
     * hasDialogShowing can block touches.
     */
    private PriceDialog priceDialog;
    private OrderTicketDialog orderTicketDialog;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ticket);

        initView();
        setListener();
        // Runs after initView because the request's success path adds views to containerLayout,
        // which initView looks up.
        initActivity();
    }

    @Override
    protected void initActivity() {
        super.initActivity();
        // The request reads show.sid, so show must already hold the passed-in show.
        doGetPriceInfo();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, R.string.title_show_detail_order);
        detailView = findViewById(R.id.layout_detail);
        containerLayout = (ViewGroup) findViewById(R.id.layout_container);
        slideContainerLayout = (ViewGroup) findViewById(R.id.layout_slide_container);
    }

    /**
     * 填入演出信息
     */
    private void insertShow2View() {

        detailView.setVisibility(View.VISIBLE);

        ImageView showImage = (ImageView) findViewById(R.id.iv_cover);
        TextView showTitleText = (TextView) findViewById(R.id.tv_event_title);
        TextView showTimeText = (TextView) findViewById(R.id.tv_event_time);
        TextView showPlaceText = (TextView) findViewById(R.id.tv_event_place);
        TextView showPriceText = (TextView) findViewById(R.id.tv_start_price);
        TextView showPriceTailText = (TextView) findViewById(R.id.tv_start_price_tail);
        // The cover path is appended to the server's base address.
        new ImageLoaderUtil<View>(this).display("http://user.ticketapp.example/user-api/" + show.cover, showImage, ImageLoaderUtil.LoadType.nortedexType);
        showTitleText.setText(show.name);
        showTimeText.setText(show.getRangeTime());
        showPlaceText.setText(show.venueName);
        // A negative minPrice means the show has no price: the price text is emptied and only the
        // tail note is shown. A minPrice of 0 is still shown as a price.
        if (show.minPrice >= 0) {
            showPriceText.setText("￥" + StringUtil.getPriceString(show.minPrice));
            showPriceTailText.setText("起");
        } else {
            showPriceText.setText("");
            showPriceTailText.setText("暂无价格");
        }
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        findViewById(R.id.layout_show_head).setOnClickListener(this);
        // Returning false lets the scroll view keep scrolling while the touch hides the keyboard.
        // remarkEt is null until refresh adds the remark view.
        findViewById(R.id.scrollview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeybord();
                if (remarkEt != null) {
                    remarkEt.clearFocus();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_show_head:
                Intent intent = new Intent(mContext, ShowDetailActivity.class);
                // The server's copy may lack a sid, so the one from the passed-in show is restored
                // before it is handed to the detail screen.
                if (show.sid == null)
                    show.sid = showSid;
                intent.putExtra("show", show);
                startActivity(intent);
                break;
        }
        super.onClick(v);
    }

    private void toShowPriceDialog() {
        remarkEt.clearFocus();
        // A user who is not logged in is sent to login, and the slider is recentered so it can be
        // used again.
        if (new UserInfo(OrderTicketActivity.this).isLogin()) {
            // A new dialog is built only when none is showing, using the current ticket and
            // quantity.
            if (priceDialog == null || !priceDialog.isShowing()) {
                priceDialog = new PriceDialog(OrderTicketActivity.this, chosenTicket, ticketNumber);
                priceDialog.setPriceListener(new PriceDialog.PriceListener() {
                    @Override
                    public void onSure(long price) {
                        // Stored before toAppointment because doAppointment reads it later, once
                        // the timer finishes.
                        changePrice = price;
                        toAppointment();
                        moveSliderToCenter();
                    }

                    @Override
                    public void onCancel() {
                        moveSliderToCenter();
                    }
                });
                priceDialog.show();
                MobclickAgent.onEvent(OrderTicketActivity.this, "renxingchujia");
            }
        } else {
            startLoginActivity();
            moveSliderToCenter();
        }
    }

    private void toAppointment() {
        // The chosen city's opened flag gates every request; otherwise only a toast is shown.
        if (getUserApplication().getChosenCity().opened) {
            orderTicketLoadingDialog = new OrderTicketLoadingDialog(this);
            orderTicketLoadingDialog.show();
            orderTicketLoadingDialog.setCanceledOnTouchOutside(false);
            orderTicketLoadingDialog.setText("约票订单发送中");
            // A single 500 ms interval: the request is sent in onFinish, so the loading dialog
            // stays visible for at least that long.
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    doAppointment();
                }
            }.start();
        } else
            ToastUtil.showToast(getApplicationContext(), "当前城市暂未开通服务");
    }

    private void toEnquiry() {
        if (getUserApplication().getChosenCity().opened) {
            orderTicketLoadingDialog = new OrderTicketLoadingDialog(this);
            orderTicketLoadingDialog.show();
            orderTicketLoadingDialog.setCanceledOnTouchOutside(false);
            orderTicketLoadingDialog.setText("报价订单发送中");
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    doEnquiry();
                }
            }.start();
        } else
            ToastUtil.showToast(getApplicationContext(), "当前城市暂未开通服务");
    }

    private void toShowEnquiryDialog() {
        remarkEt.clearFocus();
        if (new UserInfo(OrderTicketActivity.this).isLogin()) {
            if (orderTicketDialog == null || !orderTicketDialog.isShowing()) {
                // The enquiry dialog receives the ticket price, the quantity and the trimmed
                // remark as they are at the moment it opens.
                orderTicketDialog = new OrderTicketDialog(this, chosenTicket.price, ticketNumber, remarkEt.getText().toString()
                        .trim());
                orderTicketDialog.setOrderTicketListener(new OrderTicketDialog.OrderTicketListener() {
                    @Override
                    public void onSure() {
                        toEnquiry();
                        moveSliderToCenter();
                    }

                    @Override
                    public void onCancel() {
                        moveSliderToCenter();
                    }
                });
                orderTicketDialog.show();
                MobclickAgent.onEvent(OrderTicketActivity.this, "xunqiubaojia");
            }
        } else {
            startLoginActivity();
            moveSliderToCenter();
        }
    }

    @Override
    public void initData(Bundle savedBundle) {
        // The show is read from the "show" entry, and its sid is copied only when it is present.
        show = (Show) savedBundle.getSerializable("show");
        if (show != null) {
            showSid = show.sid;
        }
    }

    @Override
    public void onChanged(int type, int value) {
        switch (type) {
            case 1:
                ticketNumber = value;
                break;
        }
    }

    @Override
    public void onItemSelect(int type, Choice choice) {
        switch (type) {
            case 0:
                List<Choice> sub_choices = (List<Choice>) choice.tag;
                if (sub_choices.size() > 0) {
                    reset(sub_choices.get(0));
                } else {
                    reset(null);
                }
                subChooseView.notifyDataSetChanged(sub_choices);
                break;
            case 1:
                reset(choice);
                break;
        }
    }

    private void moveSliderToCenter() {
        if (slideModeView != null) {
            slideModeView.moveToCenter();
        }
    }

    /**
     * Used with hasDialogShowing by dispatchTouchEvent to block touches while the slider moves.
     */
    private boolean isSliderSliding() {
        return slideModeView != null && slideModeView.isSliding();
    }

    private boolean hasDialogShowing() {
        return (priceDialog != null && priceDialog.isShowing()) || (orderTicketDialog != null && orderTicketDialog.isShowing());
    }

    /**
     * 数据加载成功之后刷新视图
     */
    private void refresh() {
        // Views are added to the container in order: schedules, tickets and, only when there is a
        // schedule, count, remark and slider. With no schedules, chosenTicket stays unset and no
        // order can be made.
        List<Choice> choices = orderList();
        ChooseView chooseView = new ChooseView(this, 3, 0, R.mipmap.appointment_choose_time_icon, "选择场次", choices);
        chooseView.setOnItemSelectListener(this);
        containerLayout.addView(chooseView);

        // The last argument is true when the show has a seat-location picture; clicks on it reach
        // onClickSeatLocation.
        subChooseView = new ChooseView(this, 3, 1, R.mipmap.appointment_choose_price_icon, "商品原价", new ArrayList<Choice>(), !StringUtil.isNull(show.seatLocation));
        subChooseView.setOnItemSelectListener(this);
        subChooseView.setOnSeatLocationClickListener(this);
        containerLayout.addView(subChooseView);
        if (choices != null && choices.size() > 0) {
            List<Choice> sub_choices = (List<Choice>) choices.get(0).tag;
            subChooseView.notifyDataSetChanged(sub_choices);
            // Read after addView, which is what gives the view its layout params; the cast expects
            // containerLayout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subChooseView.getLayoutParams();
            layoutParams.setMargins(0, DisplayUtil.dip2px(mContext, 10), 0, 0);
            subChooseView.setLayoutParams(layoutParams);
            addCountView();

            addRemarkView();

            addSlideView();

            // Selects the first ticket of the first schedule, or clears the selection if that
            // schedule has none.
            if (sub_choices == null || sub_choices.size() == 0) {
                reset(null);
            } else {
                reset(sub_choices.get(0));
            }
        }
    }

    private void addSlideView() {
        slideModeView = new SlideModeView(this);
        slideModeView.setSlideChoiceListener(new SlideModeView.SlideChoiceListener() {
            @Override
            public void chooseLeft() {
                toShowPriceDialog();
            }

            @Override
            public void chooseRight() {
                toShowEnquiryDialog();
            }
        });
        slideContainerLayout.addView(slideModeView);
    }

    private void addRemarkView() {
        // Inflated without a parent, so addView supplies its layout params, and the margin is then
        // changed on those params in place.
        View remarkView = LayoutInflater.from(this).inflate(R.layout.layout_remark_view, null);
        remarkEt = (UserEditText) remarkView.findViewById(R.id.edit_remark);
        containerLayout.addView(remarkView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) remarkView.getLayoutParams();
        layoutParams.setMargins(0, DisplayUtil.dip2px(mContext, 10), 0, 0);

        // Losing focus, which the scroll touch and the dialogs cause, closes the keyboard.
        remarkEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeybord();
                }
            }
        });

        remarkEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key closes the keyboard and consumes the action; other actions keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeybord();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * One choice is made per schedule, with its start time as text. Its tag holds one choice per
     * ticket whose showScheduleSid equals that schedule's sid, and each ticket choice carries its
     * ticket in object. The loops compare every ticket against every schedule.
     */
    private List<Choice> orderList() {
        List<Choice> choices = new ArrayList<Choice>();
        for (int i = 0; i < show.showSchedules.size(); i++) {
            ShowSchedule showSchedule = show.showSchedules.get(i);
            Choice choice = new Choice();
            choice.showText = CalendarUtil.getNewLineTime(showSchedule.startDatetime);
            // Only the first schedule is marked selected. A ticket choice is marked selected only
            // if it is the first entry of show.tickets and belongs to the first schedule.
            choice.isSelected = i == 0;
            List<Choice> sub_choices = new ArrayList<Choice>();
            for (int j = 0; j < show.tickets.size(); j++) {
                Ticket ticket = show.tickets.get(j);
                if (ticket.showScheduleSid.equals(showSchedule.sid)) {
                    Choice sub_choice = new Choice();
                    // Shows the price string, plus a second line with priceText when that text is
                    // not empty.
                    sub_choice.showText = StringUtil.getPriceString(ticket.price) + (ticket.priceText.isEmpty() ? "" : "\n" + ticket.priceText);
                    sub_choice.isSelected = i == 0 && j == 0;
                    sub_choice.object = ticket;
                    sub_choices.add(sub_choice);
                }
            }
            choice.tag = sub_choices;
            choices.add(choice);
        }
        return choices;
    }

    private void addCountView() {
        // Created with type 1, which onChanged handles, and a starting value of 1.
        numberCountView = new CountView(this, 1, R.mipmap.appointment_choose_buy_number_icon, "购买数量", 1);
        numberCountView.setBackgroundResource(R.color.white);
        containerLayout.addView(numberCountView);
        numberCountView.setOnChangeListener(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) numberCountView.getLayoutParams();
        layoutParams.setMargins(0, DisplayUtil.dip2px(mContext, 10), 0, 0);
    }

    private void reset(Choice choice) {
        // Any new selection starts the quantity over at 1.
        ticketNumber = 1;
        // the slider and count views only exist when the show has a schedule
        if (choice == null) {
            chosenTicket = null;
            if (slideModeView != null) {
                slideModeView.setVisibility(View.GONE);
            }
            if (numberCountView != null) {
                numberCountView.setVisibility(View.GONE);
            }
        } else {
            chosenTicket = (Ticket) choice.object;
            if (slideModeView != null) {
                slideModeView.setVisibility(View.VISIBLE);
            }
            if (numberCountView != null) {
                numberCountView.setVisibility(View.VISIBLE);
                // The count view is refreshed with the newly chosen ticket's price.
                numberCountView.refresh(chosenTicket.price);
            }
        }
    }

    private void doGetPriceInfo() {
        // The loading dialog is created once and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        new HttpRequest(this, "http://user.ticketapp.example/user-api/order/preRequestTicket") {

            @Override
            protected void onSuccess(String res) {
                loadingDialog.dismiss();
                LogUtil.log("order minPrice res = " + res);
                // The server's show replaces the passed-in one before the header and the choices
                // are built from it.
                ShowDetailResponse result = JSON.parseObject(res, ShowDetailResponse.class);
                show = result.data;
                insertShow2View();
                refresh();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                loadingDialog.dismiss();
                // Each failure dismisses the loading dialog and replaces the content with an error
                // view of the matching type; onInvalid leaves handling to the base class.
                setErrorContentView(ErrorType.failed, response.message);
            }

            @Override
            protected void onError(HttpException e) {
                loadingDialog.dismiss();
                setErrorContentView(ErrorType.service);
            }

            @Override
            protected void onNetworkDown() {
                loadingDialog.dismiss();
                setErrorContentView(ErrorType.network);
            }

            @Override
            protected void onFrozen(BaseResponse response) {
                loadingDialog.dismiss();
                setErrorContentView(ErrorType.frozen, response.message);
            }

            @Override
            protected void onInvalid() {
                super.onInvalid();
                loadingDialog.dismiss();
            }

        }.addParameter("showSid", show.sid).post();
    }

    /**
     * Posts the ticket, quantity, markup, trimmed remark and the application's current
     * coordinates. Success goes to the order list; each failure runs the base handler and
     * dismisses the loading dialog.
     */
    private void doAppointment() {
        new HttpRequest(OrderTicketActivity.this, "http://user.ticketapp.example/user-api/order/requestTicket") {

            @Override
            protected void onSuccess(String res) {
                orderTicketLoadingDialog.dismiss();
                OrderTicketResponse orderTicketResult = JSON.parseObject(res, OrderTicketResponse.class);
                notifyTalkingData(orderTicketResult);
                moveToOrderFragment();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                super.onFailed(response);
                orderTicketLoadingDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                orderTicketLoadingDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                orderTicketLoadingDialog.dismiss();
            }

            @Override
            protected void onFrozen(BaseResponse response) {
                super.onFrozen(response);
                orderTicketLoadingDialog.dismiss();
            }

        }.addParameter("ticketSid", chosenTicket.sid).addParameter("ticketQuantity", "" + ticketNumber)
                .addParameter("markup", "" + (changePrice - chosenTicket.price))
                .addParameter("userLeaveMessage", remarkEt.getText().toString().trim())
                .addParameter("longitude", "" + getUserApplication().currentLongitude)
                .addParameter("latitude", "" + getUserApplication().currentLatitude).post();
    }

    /**
     * Like doAppointment but without a markup and with orderType "0". Success waits another 500 ms
     * before dismissing the loading dialog and moving to the order list.
     */
    private void doEnquiry() {
        new HttpRequest(OrderTicketActivity.this, "http://user.ticketapp.example/user-api/order/enquiry") {
            @Override
            protected void onSuccess(String response) {
                new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        orderTicketLoadingDialog.dismiss();
                        moveToOrderFragment();
                    }
                }.start();
            }

            @Override
            protected void onFailed(BaseResponse result) {
                orderTicketLoadingDialog.dismiss();
                super.onFailed(result);
            }

            @Override
            protected void onError(HttpException e) {
                orderTicketLoadingDialog.dismiss();
                super.onError(e);
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                orderTicketLoadingDialog.dismiss();
            }

            @Override
            protected void onFrozen(BaseResponse response) {
                super.onFrozen(response);
                orderTicketLoadingDialog.dismiss();
            }
        }.addParameter("ticketSid", chosenTicket.sid).addParameter("ticketQuantity", "" + ticketNumber).addParameter(
                "longitude", "" + getUserApplication().currentLongitude).addParameter("latitude",
                "" + getUserApplication().currentLatitude).addParameter("userLeaveMessage",
                remarkEt.getText().toString().trim()).addParameter("orderType", "0").post();
    }

    @Override
    public void onClickSeatLocation() {
        // Opens the show's seat-location picture.
        showPicture(show.seatLocation);
    }

    private void notifyTalkingData(OrderTicketResponse orderTicketResult) {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request's loading dialog is showing.
        if (orderTicketLoadingDialog == null || !orderTicketLoadingDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without dispatching swallows every touch while the slider is moving or
        // while either dialog is showing.
        return isSliderSliding() || hasDialogShowing() ? true : super.dispatchTouchEvent(ev);
    }
}

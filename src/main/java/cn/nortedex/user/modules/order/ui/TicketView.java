/*
 * Builds in code a vertical white card with a fixed-height header, holding an icon and the
 * seat-number label, then a container that setTickets fills. setTickets empties the container and
 * then handles each seat in a semicolon-separated list. For each seat it adds a one-pixel divider,
 * then a row inflated from item_single_ticket that shows its 1-based number and the seat. The
 * header is built once in the constructors, and only the container changes afterwards.
 */
package cn.nortedex.user.modules.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.util.LinearLayoutUtil;
import cn.nortedex.user.util.StringUtil;

public class TicketView extends LinearLayout {

    private Context context;

    private LayoutInflater inflater;

    /**标题高度**/
    private static final int TITLE_HEIGHT = 35;

    /**title的icon**/
    private int headerIconRes = R.mipmap.order_ticket_info;

    private LinearLayout containerLayout;

    public TicketView(Context context) {
        super(context);
        initParams(context);
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    /** 初始化参数**/
    private void initParams(Context context) {
        // Both constructors call this, so the header and container exist before any setTickets
        // call.
        this.context = context;
        setBackgroundResource(R.color.white);
        setOrientation(LinearLayout.VERTICAL);
        addChildView();
    }

    /**添加子View**/
    private void addChildView() {
        addHeader();
        // The header is added first so it stays above the ticket rows, and addContainer must run
        // before addDivider, which writes into containerLayout.
        addContainer();
    }

    /**
     * 添加头部:座位号
     */
    private void addHeader() {
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, TITLE_HEIGHT));
        headerLayout.setLayoutParams(layoutParams);

        ImageView headerIv = new ImageView(context);
        headerIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // icon
        LinearLayout.LayoutParams iconParams = LinearLayoutUtil.getCenterVerticalParams(
                DisplayUtil.dip2px(context, 15),
                DisplayUtil.dip2px(context, 15));
        // Only a left margin, so the 15dp icon sits 10dp from the card edge, with the label 5dp to
        // its right.
        iconParams.setMargins(DisplayUtil.dip2px(context, 10), 0, 0, 0);
        headerIv.setLayoutParams(iconParams);
        headerIv.setImageResource(headerIconRes);
        headerLayout.addView(headerIv);

        TextView headerTv = new TextView(context);

        headerTv.setTextSize(14);
        headerTv.setTextColor(this.getResources().getColor(R.color.theme_black));
        LinearLayout.LayoutParams textParams = LinearLayoutUtil.getCenterVerticalParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = DisplayUtil.dip2px(context, 5);
        headerTv.setLayoutParams(textParams);
        headerTv.setText("座位号");
        headerLayout.addView(headerTv);

        addView(headerLayout);
    }

    /**添加横线**/
    private void addDivider() {
        View lineView = new View(context);
        lineView.setBackgroundColor(this.getResources().getColor(R.color.divider));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.setMargins(0, 0, 0, 0);
        lineView.setLayoutParams(lineParams);
        containerLayout.addView(lineView);
    }

    // containerLayout 放票数据相关的View : 座位号及一枚票一行
    private void addContainer() {
        containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(params);
        addView(containerLayout);
    }

    /**
     * 设置门票:多个时会适配layout
     * @param seatNumber 座位号;分割
     * @param ticketNumber ;分割
     */
    public void setTickets(String seatNumber, String ticketNumber){
        // The inflater is set here and used by addSingleTicketView, so rows are added only through
        // this method; removeAllViews makes each call replace the rows rather than append.
        inflater = LayoutInflater.from(context);
        containerLayout.removeAllViews();
        // Example: A1;A2 gives rows #1 A1 and #2 A2. Split drops trailing empty pieces, so A1;
        // gives one row and a lone semicolon gives none. Text without a semicolon gives one row
        // numbered #1, and a null seatNumber throws here.
        if (seatNumber.contains(";")) {
            String[] seatNumbers = seatNumber.split(";");
            ticketNumber.split(";");
            for (int i = 0; i < seatNumbers.length; i++) {
                addSingleTicketView(seatNumbers[i], i);
            }
        }else{
            addSingleTicketView(seatNumber,0);
        }
    }

    /**添加单个门票**/
    private void addSingleTicketView(String seatNumber, int position){
        // 添加1px分割线
        addDivider();

        // 添加item_single_ticket
        LinearLayout itemLayout;
        // Inflated with no parent, so the row's root layout attributes are not applied and addView
        // gives it the container's default parameters.
        itemLayout = (LinearLayout) inflater.inflate(R.layout.item_single_ticket, null);

        TextView positionText = (TextView) itemLayout.findViewById(R.id.tv_position);
        TextView seatText = (TextView) itemLayout.findViewById(R.id.tv_seat_number);

        positionText.setText("#" + (position + 1));
        // Missing seat text, as StringUtil.isNull judges it, shows a no-data placeholder.
        seatText.setText(StringUtil.isNull(seatNumber) ? "暂无数据" : seatNumber);
        containerLayout.addView(itemLayout);
    }

}

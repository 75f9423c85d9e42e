/*
 * Card showing the seller of an order: name, deal count, star rating, avatar and a call button.
 * setOrder fills it from an Order, and a tap on the call icon is forwarded to OnCallClickListener.
 * setTipVisible and setCallVisible toggle the payment tip and the call icon.
 */
package cn.nortedex.user.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.StringUtil;

public class BrokerInfoView extends LinearLayout {

    private View bodyView;

    private OnCallClickListener onCallClickListener;

    public BrokerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Inflated with no parent, so the layout root's own layout parameters are dropped and
        // addView applies this layout's defaults.
        bodyView = LayoutInflater.from(getContext()).inflate(R.layout.include_broker_info, null);

        addView(bodyView);
    }

    public void setOrder(Order order) {
        if (bodyView != null) {
            ((TextView) bodyView.findViewById(R.id.tv_broker_name)).setText("卖家：" + order.getBrokerName());
            ((TextView) bodyView.findViewById(R.id.tv_trade_times)).setText("交易次数：" + order.brokerDealNum + "次");
            ((TextView) bodyView.findViewById(R.id.tv_stars)).setText(String.format("%.1f", order.brokerStars));
            ((RatingBar) bodyView.findViewById(R.id.ratingbar)).setRating(order.brokerStars);

            // The loader is sized to 35 dp converted to pixels, and the avatar path is appended to
            // a fixed server base address.
            ImageLoaderUtil<String> imageLoaderUtil = new ImageLoaderUtil<>(getContext(), DisplayUtil.dip2px(getContext(), 35));
            imageLoaderUtil.display("http://user.ticketapp.example/user-api/" + order.brokerAvatar, (ImageView) findViewById(R.id.iv_broker_avatar), ImageLoaderUtil.LoadType.avatarType);

            // The call listener is attached only when StringUtil.isNull rejects brokerName;
            // setOrder never removes a listener that an earlier call attached.
            if (!StringUtil.isNull(order.brokerName)) {//设置联系经纪人
                bodyView.findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCallClickListener != null) {
                            onCallClickListener.onCallClicked();
                        }
                    }
                });
            }
        }
    }

    public void setTipVisible(boolean isVisible) {
        if (bodyView != null) {
            bodyView.findViewById(R.id.tv_pay_tip).setVisibility(isVisible ? VISIBLE : View.GONE);
        }
    }

    public void setCallVisible(boolean isVisible) {
        if (bodyView != null) {
            bodyView.findViewById(R.id.iv_call).setVisibility(isVisible ? VISIBLE : View.GONE);
        }
    }

    public void setOnCallClickListener(OnCallClickListener onCallClickListener) {
        this.onCallClickListener = onCallClickListener;
    }

    public interface OnCallClickListener {
        void onCallClicked();
    }
}

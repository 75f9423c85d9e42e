/*
 * Bottom bar of a payment screen: a price plus a right-hand action that can turn into a payment
 * countdown. setRemainingTime switches on countdown mode and starts a one-second loop on a
 * WeakHandler. Each tick redraws the mm:ss text. Once the time runs out, endCount shows the
 * timeout label, disables the action and notifies OnCountFinishListener, and after that setEnable
 * refuses to re-enable the action.
 */
package cn.nortedex.user.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.user.R;

import com.badoo.mobile.util.WeakHandler;

public class BottomToolView extends RelativeLayout {

    private final static long SECOND_TIME = 1000;
    private final static long MINUTE_TIME = 60 * 1000;

    private OnCountFinishListener onCountFinishListener;

    private TextView pricePreTv;
    private TextView priceTv;
    private TextView bottomRightTv;
    private View countView;
    private TextView remainingTimeTv;
    private View bottomRightView;

    private boolean isCountDownMode;

    private long remainingTime;//毫秒
    private WeakHandler handler;

    /**
     * Checks the time before redrawing and subtracting, so the last tick shows 00:00. Example with
     * 2000 ms: two ticks show 00:02 and 00:01 and reschedule; the third sees 0, calls endCount,
     * shows 00:00 and leaves remainingTime at -1000.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (remainingTime > 0) {
                handler.postDelayed(runnable, SECOND_TIME);
            } else {
                //结束倒计时
                endCount();
            }
            resetTimeText();
            remainingTime -= SECOND_TIME;
        }
    };

    public BottomToolView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        // Inflated with no parent, so the layout root's own layout parameters are dropped and
        // addView applies this layout's defaults.
        View bodyView = LayoutInflater.from(getContext()).inflate(R.layout.include_paying_view, null);

        countView = bodyView.findViewById(R.id.layout_count);
        bottomRightView = bodyView.findViewById(R.id.layout_bottom_right);
        bottomRightTv = (TextView) bodyView.findViewById(R.id.tv_bottom_right_normal);
        pricePreTv = (TextView) bodyView.findViewById(R.id.tv_price_pre);
        priceTv = (TextView) bodyView.findViewById(R.id.tv_price);
        remainingTimeTv = (TextView) bodyView.findViewById(R.id.tv_remaining_time);

        addView(bodyView);
    }

    public void setPricePreText(String text) {
        pricePreTv.setText(text);
    }

    public void setPriceText(String text) {
        priceTv.setText(text);
    }

    public void setBottomRightText(String text) {
        bottomRightTv.setText(text);
    }

    public void setEnable(boolean isEnable) {
        // Enabling is ignored once a countdown has run out; disabling always goes through.
        if (isEnable && (isCountDownMode && remainingTime <= 0)) {
            //倒计时结束后无法设置为可用
        } else {
            bottomRightView.setEnabled(isEnable);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Clicks go to the right-hand action, not the whole bar.
        bottomRightView.setOnClickListener(onClickListener);
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
        this.isCountDownMode = true;

        startCount();
    }

    private void startCount() {
        if (handler == null) {
            handler = new WeakHandler();
        }
        // Dropping a pending tick first keeps a repeated setRemainingTime from running two
        // countdown loops at once.
        handler.removeCallbacks(runnable);
        handler.post(runnable);

        bottomRightTv.setVisibility(GONE);
        countView.setVisibility(VISIBLE);
    }

    private void endCount() {
        bottomRightTv.setVisibility(VISIBLE);
        bottomRightTv.setText("支付超时");
        countView.setVisibility(GONE);
        // Zeroing here makes the redraw that follows endCount in the runnable show 00:00.
        remainingTime = 0;

        setEnable(false);
        if (onCountFinishListener != null) {
            onCountFinishListener.onCountFinish();
        }
    }

    private void resetTimeText() {
        remainingTimeTv.setText(getRemainingTimeString());
    }

    private String getRemainingTimeString() {
        // Example: 125000 ms gives 2 minutes and 5 seconds, shown as 02:05.
        long minute = remainingTime / MINUTE_TIME;
        long second = (remainingTime % MINUTE_TIME) / SECOND_TIME;
        return String.format("%02d:%02d", minute, second);
    }

    public void setOnCountFinishListener(OnCountFinishListener onCountFinishListener) {
        this.onCountFinishListener = onCountFinishListener;
    }

    public interface OnCountFinishListener {
        public void onCountFinish();
    }
}
